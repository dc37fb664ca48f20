/*
 * Binds audio entries to rows that show two titles and a time, and picks the card background and
 * the user icon from the entry's state.
 */
package com.qualador.yyxcemf.adde.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qualador.yyxcemf.adde.entity.AudioModel;
import com.zuoye.jinglin.luoxue.R;

import java.util.List;

public class TypeAdapter extends BaseQuickAdapter<AudioModel, BaseViewHolder> {

    public TypeAdapter(List<AudioModel> types) {
        super(R.layout.item_type, types);
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioModel item) {
        helper.setText(R.id.title, item.title);
        helper.setText(R.id.title2, item.title2);
        helper.setText(R.id.time, item.time);

        int resId;
        // Only state 1 gets the first background and the filled user icon; any other value,
        // including 0 or a negative number, gets the second background and the plain icon.
        if (item.state == 1) {
            helper.setImageResource(R.id.bgv, R.mipmap.bg_c1);
            resId = R.mipmap.icon_user_t;
        } else {
            helper.setImageResource(R.id.bgv, R.mipmap.bg_c2);
            resId = R.mipmap.icon_user;
        }
        helper.setImageResource(R.id.user, resId);
    }
}
