// Stand-in for BRVAH 3 (com.github.CymChad:BaseRecyclerViewAdapterHelper) BaseQuickAdapter: one item layout,
// a data list, an optional empty-view row, item and child click listeners.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Unlike BRVAH 3, this stub has no header, footer, load-more or animation support, so each adapter
 * position is the data index itself.
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int EMPTY_VIEW = 0x10000555;

    private final int layoutResId;
    private List<T> data;
    private int emptyLayoutResId;
    private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private Context context;

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<>();
    }

    protected abstract void convert(@NonNull VH helper, T item);

    @NonNull
    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getItemPosition(@Nullable T item) {
        return item != null ? data.indexOf(item) : -1;
    }

    @NonNull
    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("This adapter is not attached to a RecyclerView");
        }
        return context;
    }

    public void setList(@Nullable Collection<? extends T> list) {
        data = list != null ? new ArrayList<>(list) : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        boolean wasEmpty = data.isEmpty();
        data.addAll(newData);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(data.size() - newData.size(), newData.size());
        }
    }

    public void setData(int index, T item) {
        if (index >= data.size()) return;
        data.set(index, item);
        notifyItemChanged(index);
    }

    public void remove(T item) {
        int index = data.indexOf(item);
        if (index == -1) return;
        data.remove(index);
        if (data.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(index);
        }
    }

    // The layout is shown as the only row while the list is empty
    public void setEmptyView(@LayoutRes int layoutResId) {
        emptyLayoutResId = layoutResId;
        notifyDataSetChanged();
    }

    public void addChildClickViewIds(@IdRes int... viewIds) {
        for (int viewId : viewIds) {
            childClickViewIds.add(viewId);
        }
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    private boolean hasEmptyView() {
        return emptyLayoutResId != 0 && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return hasEmptyView() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return hasEmptyView() ? EMPTY_VIEW : 0;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        if (viewType == EMPTY_VIEW) {
            return (VH) new BaseViewHolder(com.chad.library.adapter.base.util.AdapterUtils.getItemView(parent, emptyLayoutResId));
        }
        VH holder = (VH) new BaseViewHolder(com.chad.library.adapter.base.util.AdapterUtils.getItemView(parent, layoutResId));
        bindViewClickListener(holder);
        return holder;
    }

    private void bindViewClickListener(VH holder) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        if (onItemChildClickListener != null) {
            for (int viewId : childClickViewIds) {
                View child = holder.itemView.findViewById(viewId);
                if (child == null) continue;
                if (!child.isClickable()) child.setClickable(true);
                child.setOnClickListener(v -> {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onItemChildClickListener != null) {
                        onItemChildClickListener.onItemChildClick(this, v, position);
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) return;
        convert(holder, getItem(position));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }
}
