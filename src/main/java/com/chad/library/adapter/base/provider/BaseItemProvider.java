/*
 * Base for a provider that handles one kind of row. Subclasses give a layout id and bind an item
 * in convert. The click, long-click, attach, detach and holder-created hooks do nothing by
 * default, and the long-click ones return false. onCreateViewHolder wraps, in a BaseViewHolder,
 * the view that AdapterUtils.getItemView builds from getLayoutId. Two lists of child view ids, one
 * for click and one for long click, are held lazily and handed out as the same live lists.
 */
package com.chad.library.adapter.base.provider;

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

public abstract class BaseItemProvider<T> {
    // Both id lists are created on first access
    private final Lazy<ArrayList<Integer>> clickViewIds;
    private final Lazy<ArrayList<Integer>> longClickViewIds;

    public BaseItemProvider() {
        // NONE mode does no locking, so the first access to either list must not race across
        // threads.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
        clickViewIds = LazyKt.lazy(mode, ClickViewIds.INSTANCE);
        longClickViewIds = LazyKt.lazy(mode, LongClickViewIds.INSTANCE);
    }

    public abstract void convert(BaseViewHolder helper, T item);

    @LayoutRes
    public abstract int getLayoutId();

    public void onChildClick(BaseViewHolder helper, View view, T item, int position) {
    }

    public boolean onChildLongClick(BaseViewHolder helper, View view, T item, int position) {
        return false;
    }

    public void onClick(BaseViewHolder helper, View view, T item, int position) {
    }

    public boolean onLongClick(BaseViewHolder helper, View view, T item, int position) {
        return false;
    }

    public void onViewAttachedToWindow(BaseViewHolder holder) {
    }

    public void onViewDetachedFromWindow(BaseViewHolder holder) {
    }

    public void onViewHolderCreated(BaseViewHolder viewHolder, int position) {
    }

    private final ArrayList<Integer> getClickViewIds() {
        return this.clickViewIds.getValue();
    }

    private final ArrayList<Integer> getLongClickViewIds() {
        return this.longClickViewIds.getValue();
    }

    /**
     * Returns the lazily made list itself, so ids a caller adds here stay visible to later
     * callers.
     */
    public final ArrayList<Integer> getChildClickViewIds() {
        return getClickViewIds();
    }

    public final ArrayList<Integer> getChildLongClickViewIds() {
        return getLongClickViewIds();
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(com.chad.library.adapter.base.util.AdapterUtils.getItemView(parent, getLayoutId()));
    }

    public final void setContext(Context context) {
    }

    public void convert(BaseViewHolder helper, T item, List<? extends Object> payloads) {
    }
}
