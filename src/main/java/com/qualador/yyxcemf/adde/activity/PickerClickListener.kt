/*
 * Click listener that opens the media picker through the given launcher, with the picker options
 * limited to audio.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.quexin.pickmedialib.PickerOptions

class PickerClickListener(private val launcher: ActivityResultLauncher<PickerOptions>) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val helper = PickerOptions()
        helper.audio()
        launcher.launch(helper)
    }
}
