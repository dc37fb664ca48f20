// Stand-in for BRVAH 3 (com.github.CymChad:BaseRecyclerViewAdapterHelper) BaseViewHolder: cached view look-ups and setters.
package com.chad.library.adapter.base.viewholder;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This stub offers only text, image-resource and visibility setters; BRVAH 3 has more, such as
 * setGone.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(@NonNull View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view == null) {
                throw new IllegalStateException("No view found with id " + viewId);
            }
            views.put(viewId, view);
        }
        return (T) view;
    }

    @Nullable
    public <T extends View> T findView(@IdRes int viewId) {
        return itemView.findViewById(viewId);
    }

    public BaseViewHolder setText(@IdRes int viewId, @Nullable CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int viewId, @DrawableRes int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setVisible(@IdRes int viewId, boolean isVisible) {
        getView(viewId).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }
}
