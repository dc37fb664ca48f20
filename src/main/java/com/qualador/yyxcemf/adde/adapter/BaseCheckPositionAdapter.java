/*
 * Adds a single checked position to a quick list adapter, which subclasses read in convert to
 * style the checked row.
 */
package com.qualador.yyxcemf.adde.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * Starts at 0, the int default, so the first row is checked until something changes it; a
     * negative value makes getCheckedItem return null.
     */
    protected int checkedPosition;

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Nullable
    public T getCheckedItem() {
        if (checkedPosition >= 0 && checkedPosition < getItemCount()) {
            return getItem(checkedPosition);
        } else {
            return null;
        }
    }

    /**
     * Returns false and changes nothing when the position is already checked or lies past the last
     * row, for example 5 with five items. Otherwise it refreshes the old row and the new row and
     * returns true.
     */
    public boolean setCheckedPosition(int checkedPosition) {
        if (this.checkedPosition == checkedPosition) return false;

        if (checkedPosition > getItemCount() - 1) {
            return false;
        }

        int oldChecks = this.checkedPosition;
        this.checkedPosition = checkedPosition;

        notifyItemChanged(oldChecks);
        notifyItemChanged(this.checkedPosition);

        return true;
    }
}
