/*
 * Makes the given view visible once its animation ends. Start and repeat events are ignored.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import android.view.animation.Animation

class MixingShowAnimationListener(
    private val view: View
): Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

}
