/*
 * Toggles playback for one row and keeps at most one other track from playing alongside it. A tap
 * first pauses every other playing player and resets that row's icon, then pauses or starts this
 * row's player and swaps its icon.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import android.widget.LinearLayout
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.entity.MergeModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

internal class PlayToggleListener(
    private val model: MergeModel,
    private val itemView: View,
    private val activity: MixActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Rows are found by their index in mergeList, which works only while the list and the
        // children of ll_music_list stay in the same order.
        activity.mergeList.forEachIndexed { index, other ->
            if (other != model) {
                other.mediaPlayer?.let {
                    if (it.isPlaying) {
                        it.pause()
                        val view =
                            activity.findViewById<LinearLayout>(R.id.ll_music_list).getChildAt(index)
                        view.findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                            .setImageResource(com.zuoye.jinglin.luoxue.R.mipmap.ic_play1)
                    }
                }
            }
        }
        if (model.mediaPlayer?.isPlaying == true) {
            model.mediaPlayer?.pause()
            itemView.findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                .setImageResource(com.zuoye.jinglin.luoxue.R.mipmap.ic_play1)
        } else {
            model.mediaPlayer?.start()
            itemView.findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                .setImageResource(com.zuoye.jinglin.luoxue.R.mipmap.ic_pause1)
        }
    }
}
