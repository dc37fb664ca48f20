/*
 * Builds a fade-in for a view: one ObjectAnimator moves the alpha property from the stored start
 * value up to 1.0 over 300 ms at a constant rate.
 */
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AlphaInAnimation implements BaseAnimation {
    /**
     * Used as given, with no clamping to the 0..1 range.
     */
    private final float startAlpha;

    public AlphaInAnimation(float startAlpha) {
        this.startAlpha = startAlpha;
    }

    @Override
    public Animator[] animators(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{this.startAlpha, 1.0f});
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return new Animator[]{animator};
    }

    // Default-argument form: bit 0 of the mask selects a start alpha of 0
    public /* synthetic */ AlphaInAnimation(float startAlpha, int mask, DefaultConstructorMarker marker) {
        // For example, a mask of 3 has bit 0 set, so the passed startAlpha is ignored; a mask of 0
        // keeps it.
        this((mask & 1) != 0 ? 0.0f : startAlpha);
    }
}
