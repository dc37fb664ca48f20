/*
 * Zero-argument function object whose every call returns a new empty ArrayList. Its shared
 * INSTANCE is what BaseItemProvider passes to lazy for the click-id list.
 */
package com.chad.library.adapter.base.provider;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClickViewIds extends Lambda<ArrayList<Integer>> implements Function0<ArrayList<Integer>> {
    public static final ClickViewIds INSTANCE = new ClickViewIds();

    ClickViewIds() {
        super(0);
    }

    @Override
    public final ArrayList<Integer> invoke() {
        return new ArrayList<>();
    }
}
