/*
 * Lists saved media by name and by the file's last-modified time, formatted as year-month-day
 * hours:minutes.
 */
package com.qualador.yyxcemf.adde.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quexin.pickmedialib.MediaModel;
import com.zuoye.jinglin.luoxue.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WorkAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public WorkAdapter() {
        super(R.layout.item_work);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        helper.setText(R.id.tv_item1, item.getName());
        // File.lastModified returns 0 when the path does not exist, so such a row shows the start
        // of the epoch instead of failing.
        String dateText = dateFormat.format(new Date(new File(item.getPath()).lastModified()));
        helper.setText(R.id.tv_item2, dateText);
    }
}
