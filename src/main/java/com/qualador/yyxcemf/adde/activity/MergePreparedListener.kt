/*
 * Sets up trimming when the player first prepares: the time labels show the full length, and drags
 * on the crop view update the model's start and end times.
 */
package com.qualador.yyxcemf.adde.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.entity.MergeModel
import com.qualador.yyxcemf.adde.view.CropView1
import com.quexin.pickmedialib.MediaStoreHelper

internal class MergePreparedListener(private val model: MergeModel, private val view: View): MediaPlayer.OnPreparedListener{

    override fun onPrepared(player: MediaPlayer) {
        // The isPrepared check makes later onPrepared calls leave the trim range and crop listener
        // as they are.
        if (!model.isPrepared) {
            view.findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
            view.findViewById<TextView>(R.id.tv_time2).text = MediaStoreHelper.formatTime(player.duration)
            view.findViewById<CropView1>(R.id.crop_view1).setListener(player.duration, object : CropView1.Listener {
                override fun onUpdateTime(start: Int, end: Int) {
                    // Only a changed start seeks, so dragging just the end handle does not move
                    // playback.
                    if (model.startTime != start) {
                        model.startTime = start
                        model.mediaPlayer?.seekTo(start)
                    }
                    if (model.endTime != end) {
                        model.endTime = end
                    }
                    view.findViewById<TextView>(R.id.tv_time1).text = MediaStoreHelper.formatTime(start)
                    view.findViewById<TextView>(R.id.tv_time2).text = MediaStoreHelper.formatTime(end)
                }

            })
            // Until the crop view reports, the end defaults to the full duration in milliseconds.
            model.endTime = player.duration
            model.isPrepared = true
        }
    }
}
