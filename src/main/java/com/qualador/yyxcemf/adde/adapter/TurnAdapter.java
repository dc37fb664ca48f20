/*
 * Lists the turn options from TurnModel, each with an icon and a title, with the first row checked
 * at the start.
 */
package com.qualador.yyxcemf.adde.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qualador.yyxcemf.adde.entity.TurnModel;
import com.zuoye.jinglin.luoxue.R;

public class TurnAdapter extends BaseCheckPositionAdapter<TurnModel, BaseViewHolder> {

    public TurnAdapter() {
        super(R.layout.item_turn, TurnModel.getTurnModel());
        checkedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, TurnModel item) {
        ImageView ivItem1 = helper.getView(R.id.iv_item1);
        TextView tvItem = helper.getView(R.id.tv_item);
        ivItem1.setImageResource(item.getIcon());
        tvItem.setText(item.getTitle());

        // The same colour tints both the icon and the text: blue for the checked row and white for
        // every other row, so the two always change together.
        int color = getItemPosition(item) == checkedPosition ? Color.parseColor("#23B0FF") : Color.WHITE;
        ivItem1.setColorFilter(color);
        tvItem.setTextColor(color);
    }
}
