/*
 * On each click, opens the media picker through the caller's result launcher, limited to audio and
 * at most one file.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.quexin.pickmedialib.PickerOptions

internal class MixingPickListener(
    private val launcher: ActivityResultLauncher<PickerOptions>
): View.OnClickListener {
    override fun onClick(v: View?) {
        val options = PickerOptions()
        options.audio()
        options.setMaxCount(1)
        launcher.launch(options)
    }
}
