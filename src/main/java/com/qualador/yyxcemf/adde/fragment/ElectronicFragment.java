/*
 * Shows saved works from the LitePal database in a three-column grid under a banner ad, and puts
 * an ad in front of each user action. A tap on the new-album button or a grid item only records
 * the choice in pendingAction or selectedWork and calls startAd. When onAdClosed fires,
 * openPendingItem runs through the view's message queue, opens MakeAlbumActivity or plays the
 * chosen work, and then clears the pending state. The list reloads on every onResume, so works
 * saved on other screens appear when the user returns.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualador.yyxcemf.adde.activity.MakeAlbumActivity;
import com.qualador.yyxcemf.adde.activity.VideoPlayer;
import com.qualador.yyxcemf.adde.ad.AdFragment;
import com.qualador.yyxcemf.adde.adapter.ElectronicAdapter;
import com.qualador.yyxcemf.adde.decoration.GridSpaceItemDecoration;
import com.qualador.yyxcemf.adde.entity.WorkModel;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zuoye.jinglin.luoxue.R;

import java.util.List;

import org.litepal.LitePal;

public class ElectronicFragment extends AdFragment {

    @BindView(R.id.fl_feed)
    FrameLayout flFeed;
    @BindView(R.id.qib1)
    ImageView qib1;
    @BindView(R.id.rv)
    RecyclerView rv;

    private ElectronicAdapter adapter;

    /**
     * -1 means no new-album request is pending, and onNewAlbumClick sets it to 0. Any other value
     * takes precedence over a selected work in openPendingItem.
     */
    private int pendingAction = -1;
    private WorkModel selectedWork;
    /**
     * One-based position used in the player title: tapping the first item, index 0, stores 1 and
     * gives the title "作品(1)".
     */
    private int selectedPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_electronic;
    }

    @Override
    protected void initView() {
        showBanner(flFeed);

        rv.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // Three columns with spacings of 14dp and 16dp, converted to pixels for the current screen
        // density.
        rv.addItemDecoration(new GridSpaceItemDecoration(3, QMUIDisplayHelper.dp2px(mContext, 14), QMUIDisplayHelper.dp2px(mContext, 16)));

        adapter = new ElectronicAdapter();
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(((adapter1, view, i) -> onItemSelected(adapter1, view, i)));
        adapter.setEmptyView(R.layout.empty_view);

        loadWorks();

        qib1.setOnClickListener(view->onNewAlbumClick(view));
    }

    private void loadWorks() {
        // Reads every WorkModel row without ordering or paging. setList replaces the adapter data,
        // and an empty result shows empty_view.
        List<WorkModel> list = LitePal.findAll(WorkModel.class);
        adapter.setList(list);
    }

    private void openPendingItem() {
        // A pending new-album request wins even when selectedWork was set by an earlier tap. Both
        // fields are cleared afterwards, so a later ad close with nothing pending opens nothing.
        if (pendingAction != -1) {
            startActivity(new Intent(getContext(), MakeAlbumActivity.class));
        } else if (selectedWork != null) {
            // 使用播放器播放
            VideoPlayer.Companion.start(requireContext(), "作品("+selectedPosition+")", selectedWork.getPath());
        }
        selectedWork = null;
        pendingAction = -1;
    }

    private void onNewAlbumClick(View view) {
        pendingAction = 0;
        startAd();
    }

    private void onItemSelected(BaseQuickAdapter adapter, View view, int i) {
        selectedPosition = i+1;
        // The work is captured at tap time, so a reload of the list before the ad closes does not
        // change which work gets played.
        selectedWork = this.adapter.getItem(i);
        startAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新作品列表
        loadWorks();
    }

    @Override
    protected void onAdClosed() {
        // post defers openPendingItem until the ad-close callback has returned, and runs it on the
        // UI thread through flFeed's message queue.
        flFeed.post(() -> openPendingItem());
    }
}
