/*
 * Lists audio transform types as text rows, using one background drawable for the checked row and
 * another for the rest.
 */
package com.qualador.yyxcemf.adde.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qualador.yyxcemf.adde.entity.TransformTypeModel;
import com.qualador.yyxcemf.adde.util.AudioTransformTypes;
import com.zuoye.jinglin.luoxue.R;

import java.util.List;

public class TransformTypeAdapter extends BaseCheckPositionAdapter<TransformTypeModel, BaseViewHolder> {

    /**
     * Without arguments it fills itself from AudioTransformTypes, and the delegated constructor
     * makes the first type the checked one.
     */
    public TransformTypeAdapter() {
        this(AudioTransformTypes.getTransformTypes());
    }

    public TransformTypeAdapter(List<TransformTypeModel> data) {
        super(R.layout.item_transform_type, data);
        checkedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, TransformTypeModel item) {
        TextView tvItem = helper.getView(R.id.tv_item);
        tvItem.setText(item.getType());
        tvItem.setBackgroundResource(getItemPosition(item) == checkedPosition ? R.drawable.bg_default_t : R.drawable.bg_default_f);
    }
}
