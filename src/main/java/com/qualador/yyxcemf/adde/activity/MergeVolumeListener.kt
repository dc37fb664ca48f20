/*
 * Links the volume seek bar to the model, storing the level and showing it as a percent label.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.entity.MergeModel

class MergeVolumeListener(private val model: MergeModel, private val view: View): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
        // Divides by 100, so progress 75 stores 0.75 and shows "75%".
        model.volume =  progress / 100f
        view.findViewById<TextView>(R.id.tv_volume_p1).text = "$progress%"
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
    }
}
