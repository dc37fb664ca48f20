/*
 * Runs once a MediaPlayer is ready. It shows the start and total times, gives the duration to the
 * crop view, and sends the crop view's range changes back into the shared MergeModel and its
 * player. Setup happens only once per model, because isPrepared is set at the end.
 */
package com.qualador.yyxcemf.adde.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.entity.MergeModel
import com.qualador.yyxcemf.adde.view.CropView1
import com.quexin.pickmedialib.MediaStoreHelper

internal class MixPreparedListener(
    private val model: MergeModel,
    private val view: View
): MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        // Later prepare callbacks on the same model return here, so the crop listener and the end
        // time are not set up again.
        if (model.isPrepared) return

        view.findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
        view.findViewById<TextView>(R.id.tv_time2).text = MediaStoreHelper.formatTime(mp.duration)
        view.findViewById<CropView1>(R.id.cropView).setListener(mp.duration, object : CropView1.Listener{
            override fun onUpdateTime(start: Int, end: Int) {
                if (model.startTime != start) {
                    model.startTime = start
                    // The player seeks only when the start has moved, which keeps playback at the
                    // crop start. A change to the end only updates the model.
                    model.mediaPlayer?.seekTo(model.startTime)
                }
                if (model.endTime != end) {
                    model.endTime = end
                }
                view.findViewById<TextView>(R.id.tv_time1).text = MediaStoreHelper.formatTime(start)
                view.findViewById<TextView>(R.id.tv_time2).text = MediaStoreHelper.formatTime(end)
            }
        })

        // The end stays at the full duration until the crop view reports a range.
        model.endTime = mp.duration
        model.isPrepared = true
    }
}
