/*
 * Inflates a layout resource using the parent's context and layout params but leaves the view
 * unattached, so the caller must add it.
 */
package com.chad.library.adapter.base.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public final class AdapterUtils {
    public static final View getItemView(ViewGroup viewGroup, @LayoutRes int layoutResId) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        return view;
    }
}
