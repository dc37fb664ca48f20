/*
 * Lists filter choices with an icon and a title. The second image is shown only on the checked
 * row, and the constructor makes the first row the checked one.
 */
package com.qualador.yyxcemf.adde.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qualador.yyxcemf.adde.entity.FilterModel;
import com.zuoye.jinglin.luoxue.R;

import java.util.List;

public class FilterAdapter extends BaseCheckPositionAdapter<FilterModel, BaseViewHolder> {

    public FilterAdapter(List<FilterModel> data) {
        super(R.layout.item_filter, data);
        checkedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {
        helper.setImageResource(R.id.iv_item1, item.getIcon());
        helper.setText(R.id.tv_item, item.getTitle());
        helper.setVisible(R.id.iv_item2, checkedPosition == getItemPosition(item));
    }
}
