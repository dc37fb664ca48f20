/*
 * Deletes one row when its delete button is tapped. It stops and releases the row's player,
 * removes the entry from both lists and the view at the same index, then hides the save controls
 * when fewer than two rows remain and fixes the dividers.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.entity.MergeModel

internal class RemoveItemListener(
    private val model: MergeModel,
    private val activity: MixActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        model.mediaPlayer?.let { if (it.isPlaying) it.pause() }
        model.mediaPlayer?.release()
        // The index is looked up once and used for both lists and the view.
        val index = activity.mergeList.indexOf(model)
        activity.pickedMedia.removeAt(index)
        activity.mergeList.removeAt(index)
        activity.findViewById<LinearLayout>(R.id.ll_music_list).removeViewAt(index)
        if (activity.findViewById<LinearLayout>(R.id.ll_music_list).childCount < 2) {
            activity.findViewById<LinearLayout>(R.id.ll_mix_save).visibility = View.GONE
            activity.findViewById<ImageButton>(R.id.qib_save).visibility = View.GONE
        }
        activity.updateDividers()
    }
}
