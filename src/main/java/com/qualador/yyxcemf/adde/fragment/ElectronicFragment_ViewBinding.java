/*
 * Binds ElectronicFragment's three views by resource id when it is constructed. Each lookup is
 * required, so a layout that lacks fl_feed, qib1 or rv fails at binding time with an error naming
 * the field. unbind does nothing, so the fragment keeps its view references afterwards.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zuoye.jinglin.luoxue.R;

public class ElectronicFragment_ViewBinding implements Unbinder {

    @UiThread
    public ElectronicFragment_ViewBinding(ElectronicFragment electronicFragment, View view) {
        electronicFragment.flFeed = Utils.findRequiredViewAsType(view, R.id.fl_feed, "field 'flFeed'", FrameLayout.class);
        electronicFragment.qib1 = Utils.findRequiredViewAsType(view, R.id.qib1, "field 'qib1'", ImageView.class);
        electronicFragment.rv = Utils.findRequiredViewAsType(view, R.id.rv, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
