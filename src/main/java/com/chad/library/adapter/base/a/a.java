package com.chad.library.adapter.base.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class a implements b {
    private final float a;

    public a(float startAlpha) {
        this.a = startAlpha;
    }

    @Override
    public Animator[] a(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{this.a, 1.0f});
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return new Animator[]{animator};
    }

    // Default-argument form: bit 0 of the mask selects a start alpha of 0
    public /* synthetic */ a(float startAlpha, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : startAlpha);
    }
}
