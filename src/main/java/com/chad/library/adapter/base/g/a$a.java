package com.chad.library.adapter.base.g;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class a$a extends Lambda<ArrayList<Integer>> implements Function0<ArrayList<Integer>> {
    public static final a$a a = new a$a();

    a$a() {
        super(0);
    }

    @Override
    public final ArrayList<Integer> invoke() {
        return new ArrayList<>();
    }
}
