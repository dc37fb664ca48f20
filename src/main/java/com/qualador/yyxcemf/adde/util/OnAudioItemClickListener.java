/*
 * Callback for audio list rows; the code is 0 for play or pause, 1 for select.
 */
package com.qualador.yyxcemf.adde.util;

import com.qualador.yyxcemf.adde.entity.AudioModel;

/**
 * 音频列表点击回调，actionType：0 播放/暂停，1 选择
 */
public interface OnAudioItemClickListener {

    void onItemClick(AudioModel audio, int actionType);
}
