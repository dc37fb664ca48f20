/*
 * Shows audio names in a list with two markers per row. A play/pause icon follows playingPosition
 * and a liked icon follows selectedPosition, and each is -1 when no row is marked. Play taps are
 * only reported through the listener, which must call setPlayingPosition to move the pause icon;
 * like taps update the selection inside the adapter itself.
 */
package com.qualador.yyxcemf.adde.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zuoye.jinglin.luoxue.R;

import java.util.List;

public class MusicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int playingPosition = -1;
    private int selectedPosition = -1;

    public MusicAdapter(List<String> types) {
        super(R.layout.item_music2, types);
    }

    public interface OnPlayListener {
        void onPlay(String audioPath, int oldPlayingPosition, int nowPlayingPosition);
    }

    private OnPlayListener listener;

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView ivItem1 = helper.getView(R.id.iv_item1);
        final int position = getItemPosition(item);
        ivItem1.setImageResource(position == playingPosition ? R.mipmap.ic_audio_pause : R.mipmap.ic_audio_play);
        helper.setText(R.id.tv_item, item);

        ImageView ivItem2 = helper.getView(R.id.iv_item2);
        ivItem2.setImageResource(position == selectedPosition ? R.mipmap.icon_user_t : R.mipmap.icon_user);
        // Click handlers are attached only if a listener was set before the row was bound, so rows
        // bound earlier stay unclickable until they are bound again.
        if (listener != null) {
            ivItem1.setOnClickListener(v -> onPlayClick(item, position, v));
            ivItem2.setOnClickListener(v -> onLikeClick(position, v));
        }
    }

    private void onPlayClick(String audio, int position, View view) {
        // Passes the currently playing row as the old position, so the listener can tell a tap on
        // the playing row, where old equals new, from a switch to another row.
        listener.onPlay(audio, playingPosition, position);
    }

    // Tapping the selected item again clears the selection
    private void onLikeClick(int position, View view) {
        setSelectedPosition(selectedPosition == position ? -1 : position);
    }

    /**
     * Refreshes only the rows whose icon changes. Moving from 2 to 4 refreshes both rows, while
     * clearing 2 to -1 refreshes just row 2.
     */
    private void setSelectedPosition(int position) {
        int oldSelectedPosition = this.selectedPosition;
        this.selectedPosition = position;

        if (oldSelectedPosition != -1) {
            notifyItemChanged(oldSelectedPosition);
        }

        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public MusicAdapter setListener(OnPlayListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        int oldPlayingPosition = this.playingPosition;
        this.playingPosition = playingPosition;

        if (oldPlayingPosition != -1) {
            notifyItemChanged(oldPlayingPosition);
        }

        if (this.playingPosition != -1) {
            notifyItemChanged(this.playingPosition);
        }
    }
}
