/*
 * Resets the play button in the given view to its play icon once the media player finishes
 * playback.
 */
package com.qualador.yyxcemf.adde.activity

import android.media.MediaPlayer
import android.view.View
import com.zuoye.jinglin.luoxue.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

internal class MergeCompletionListener(private val view: View):  MediaPlayer.OnCompletionListener{

    override fun onCompletion(p0: MediaPlayer?) {
        view.findViewById<QMUIAlphaImageButton>(R.id.ib_play1).setImageResource(R.mipmap.ic_play1)
    }
}
