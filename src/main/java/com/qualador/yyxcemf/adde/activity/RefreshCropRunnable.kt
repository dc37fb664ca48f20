/*
 * Refreshes a row's crop view later on the main thread, after rebuildMusicList posts it.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.view.CropView1

internal class RefreshCropRunnable(private val itemView: View) : Runnable {
    override fun run() {
        itemView.findViewById<CropView1>(R.id.cropView).refreshView()
    }
}
