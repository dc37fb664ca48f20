/*
 * Shows a list of strings as text rows. The checked row gets a light grey background and every
 * other row stays transparent; with the inherited default of 0, the first row starts checked.
 */
package com.qualador.yyxcemf.adde.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zuoye.jinglin.luoxue.R;

import java.util.List;

public class AdjustAdapter extends BaseCheckPositionAdapter<String, BaseViewHolder> {

    public AdjustAdapter(List<String> types) {
        super(R.layout.item_adjust, types);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvItem = helper.getView(R.id.tv_item);
        tvItem.setText(item);
        tvItem.setBackgroundColor(getItemPosition(item) == checkedPosition ? Color.parseColor("#EFEFEF") : Color.TRANSPARENT);
    }
}
