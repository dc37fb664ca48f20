package com.chad.library.adapter.base.h;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public final class a {
    public static final View a(ViewGroup viewGroup, @LayoutRes int layoutResId) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        return view;
    }
}
