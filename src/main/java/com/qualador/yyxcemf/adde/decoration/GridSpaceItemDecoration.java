/*
 * Spaces grid items with rowSpacing between rows and columnSpacing between columns, and no space
 * on the outer edges. The column is position % spanCount, so each item is assumed to take one
 * span.
 */
package com.qualador.yyxcemf.adde.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距：行间距 rowSpacing，列间距 columnSpacing，各列等宽（外边缘不留间距）
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int rowSpacing;
    private final int columnSpacing;

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // 每个 item 分到的左右间距之和相同，保证列宽相等
        outRect.left = column * columnSpacing / spanCount;
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // Items in the first row get no top space.
        outRect.top = position >= spanCount ? rowSpacing : 0;
    }
}
