/*
 * Sets the play button in the given view back to its play icon whenever the MediaPlayer finishes,
 * so the end of playback shows in the UI.
 */
package com.qualador.yyxcemf.adde.activity

import android.media.MediaPlayer
import android.view.View
import com.zuoye.jinglin.luoxue.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

internal class MixCompletionListener(
    private val view: View
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        view.findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setImageResource(com.zuoye.jinglin.luoxue.R.mipmap.ic_play1)
    }
}
