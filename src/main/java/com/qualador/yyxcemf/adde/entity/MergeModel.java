/*
 * Holds one picked media item together with the settings used when it is merged: a MediaPlayer
 * reference, a prepared flag, start and end times, and a volume. Only the media item is fixed at
 * construction, and callers set everything else. Nothing here creates, prepares or releases the
 * player, so whoever calls setMediaPlayer owns its lifecycle.
 */
package com.qualador.yyxcemf.adde.entity;

import android.media.MediaPlayer;

import com.quexin.pickmedialib.MediaModel;

public final class MergeModel {
    private final MediaModel mediaModel;

    private MediaPlayer mediaPlayer;
    private boolean isPrepared;
    /**
     * Both times default to 0, and this class imposes no order between start and end.
     */
    private int startTime;
    private int endTime;

    /**
     * Volume starts at 1.0f, the full level for MediaPlayer.setVolume, and stays there until a
     * caller lowers it.
     */
    private float volume = 1.0f;

    public MergeModel(MediaModel mediaModel) {
        this.mediaModel = mediaModel;
    }

    public final void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public final MediaModel getMediaModel() {
        return this.mediaModel;
    }

    public final MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public final void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public final boolean isPrepared() {
        return this.isPrepared;
    }

    public final void setPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
    }

    public final int getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public final int getEndTime() {
        return this.endTime;
    }

    public final float getVolume() {
        return this.volume;
    }

    public final void setVolume(float volume) {
        this.volume = volume;
    }
}
