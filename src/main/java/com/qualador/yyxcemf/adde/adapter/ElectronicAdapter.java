/*
 * Shows each work item as an image that Glide loads from the item's path, with the empty-state
 * picture as a placeholder. The list starts with no data, so items must be supplied after
 * construction.
 */
package com.qualador.yyxcemf.adde.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qualador.yyxcemf.adde.entity.WorkModel;
import com.zuoye.jinglin.luoxue.R;

public class ElectronicAdapter extends BaseQuickAdapter<WorkModel, BaseViewHolder> {

    public ElectronicAdapter() {
        super(R.layout.item_electronic);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkModel item) {
        Glide.with(getContext()).load(item.getPath())
                .placeholder(R.mipmap.ic_empty)
                .into((ImageView) helper.findView(R.id.img));
    }
}
