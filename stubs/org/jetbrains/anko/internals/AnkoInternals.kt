// Stand-in for Anko (org.jetbrains.anko:anko-commons, not served): starts an activity with the pairs as intent extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            if (value is Parcelable) intent.putExtra(key, value) else intent.putExtra(key, value as Serializable?)
        }
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}
