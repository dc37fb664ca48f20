package com.qualador.yyxcemf.adde.fragment;

import com.maple.recorder.a.a;
import com.maple.recorder.a.e_2;

final class EmptyRecordCallback implements e_2.c {
    public static final EmptyRecordCallback INSTANCE = new EmptyRecordCallback();

    @Override
    public final void a(a recording) {
    }
}
