package com.chad.library.adapter.base.g;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class a<T> {
    // Both id lists are created on first access
    private final Lazy<ArrayList<Integer>> a_4;
    private final Lazy<ArrayList<Integer>> b_3;

    public a() {
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
        a_4 = LazyKt.lazy(mode, a$a.a);
        b_3 = LazyKt.lazy(mode, a$b.a);
    }

    public abstract void a(BaseViewHolder helper, T item);

    @LayoutRes
    public abstract int f();

    public void h(BaseViewHolder helper, View view, T item, int position) {
    }

    public boolean i(BaseViewHolder helper, View view, T item, int position) {
        return false;
    }

    public void j(BaseViewHolder helper, View view, T item, int position) {
    }

    public boolean l(BaseViewHolder helper, View view, T item, int position) {
        return false;
    }

    public void m(BaseViewHolder holder) {
    }

    public void n(BaseViewHolder holder) {
    }

    public void o(BaseViewHolder viewHolder, int position) {
    }

    private final ArrayList<Integer> e() {
        return this.a_4.getValue();
    }

    private final ArrayList<Integer> g() {
        return this.b_3.getValue();
    }

    public final ArrayList<Integer> c() {
        return e();
    }

    public final ArrayList<Integer> d() {
        return g();
    }

    public BaseViewHolder k(ViewGroup parent, int viewType) {
        return new BaseViewHolder(com.chad.library.adapter.base.h.a.a(parent, f()));
    }

    public final void p(Context context) {
    }

    public void b(BaseViewHolder helper, T item, List<? extends Object> payloads) {
    }
}
