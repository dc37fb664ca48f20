/*
 * Keeps the model's volume in step with a seek bar and shows the value as a percent label. The
 * touch start and stop callbacks do nothing.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.entity.MergeModel

class MixVolumeListener (
    private val model: MergeModel,
    private val view: View
): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is read as a percent, so 50 becomes 0.5f. Changes made by the user and changes
        // made in code are handled the same way.
        model.volume = progress / 100.0f
        view.findViewById<TextView>(R.id.tv_volume_p1).text = "${progress}%"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
