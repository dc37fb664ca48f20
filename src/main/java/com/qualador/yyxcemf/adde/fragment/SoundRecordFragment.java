/*
 * Provides a voice recording screen where every button stores an action code and shows an ad, and
 * onAdClosed then runs that action on the UI message queue. Recording uses IdealRecorder with
 * 22050 Hz mono 16-bit PCM, written to a .wav file under the app music path. A StatusListener
 * created per recording sets the recording flag, starts the once-a-second duration timer, feeds
 * samples to the wave view and records the save result in recordStatus. Playback uses a single
 * MediaPlayer that stopPlay releases, and views are looked up through a per-fragment cache that
 * onDestroyView clears.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualador.yyxcemf.adde.App;
import com.zuoye.jinglin.luoxue.R.id;
import com.qualador.yyxcemf.adde.ad.AdFragment;
import com.qualador.yyxcemf.adde.entity.MessageEvent;
import com.qualador.yyxcemf.adde.entity.UpdateDataEvent;
import com.qualador.yyxcemf.adde.view.WaveView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.quexin.pickmedialib.MediaFileUtils;
import com.quexin.pickmedialib.MediaStoreHelper;
import com.quexin.pickmedialib.permission.PermissionHelper;
import com.zuoye.jinglin.luoxue.R;

import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import tech.oom.idealrecorder.IdealRecorder;
import tech.oom.idealrecorder.StatusListener;

/**
 * 录音
 */
public final class SoundRecordFragment extends AdFragment {
    /**
     * Null when nothing is loaded; a non-null player that is not playing is resumed by action 4
     * instead of being rebuilt.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Path of the current recording file; null or empty means there is nothing to play, delete or
     * confirm. It is set by startRecord and cleared by actions 2 and 5.
     */
    private String recordPath;
    /**
     * True between the listener's onStartRecording and onStopRecording callbacks; it gates timer
     * rescheduling and wave data.
     */
    private boolean recording;
    /**
     * Uptime in ms of the first timer tick of a recording; 0 means no tick has happened yet.
     */
    private long recordStartTime;

    private IdealRecorder idealRecorder;
    private IdealRecorder.RecordConfig recordConfig;
    /**
     * Latest save result from the listener: 1 means saving failed, 2 means saved, and any other
     * value means no result yet; confirmRecord branches on it.
     */
    private int recordStatus;
    /**
     * Code of the clicked button (1 to 6) waiting for the ad to close, or -1 when no action is
     * pending.
     */
    private int pendingAction = -1;
    private boolean controlsShown;
    /**
     * Bound to the main looper so timer ticks update the TextViews on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_record;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedViewById(id.tbl_sound_record)).setTitle("录音");
        idealRecorder = IdealRecorder.getInstance();
        // Mono 16-bit PCM means each sample reaches onRecordData as one short.
        recordConfig = new IdealRecorder.RecordConfig(
                MediaRecorder.AudioSource.MIC,
                /*频率*/22050,
                /*单声道*/AudioFormat.CHANNEL_IN_MONO,
                /*PCM_16BIT*/AudioFormat.ENCODING_PCM_16BIT);
        // Each click only stores its code before startAd; the real work happens in onAdClosed, so
        // the code must be set first or the close would run nothing.
        findCachedViewById(id.ib_sound_record_start).setOnClickListener(v -> {
            pendingAction = 1;
            startAd();
        });
        findCachedViewById(id.ib_sound_record_save).setOnClickListener(v -> {
            pendingAction = 2;
            startAd();
        });
        findCachedViewById(id.ib_sound_record_list).setOnClickListener(v -> {
            pendingAction = 3;
            startAd();
        });
        findCachedViewById(id.ib_sound_record_play).setOnClickListener(v -> {
            pendingAction = 4;
            startAd();
        });
        findCachedViewById(id.qib_close).setOnClickListener(v -> {
            pendingAction = 5;
            startAd();
        });
        findCachedViewById(id.qib_wavActivity).setOnClickListener(v -> {
            pendingAction = 6;
            startAd();
        });


    }

    private final Runnable timerTask = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // Aligns ticks to whole seconds of uptime, e.g. actualTime 12345 gives nextTime 12345
            // + (1000 - 345) = 13000.
            long actualTime = SystemClock.uptimeMillis();
            // 下一秒的时间点
            long nextTime = actualTime + (1000 - actualTime % 1000);

            if (recording) {
                // Reschedules itself only while recording; once the flag is false the chain ends
                // and the origin resets, so the next recording counts from zero.
                handler.postAtTime(this, nextTime);
                if (recordStartTime == 0L) recordStartTime = actualTime;
                // Example: d = 3725000 ms becomes 3725 s, so h = 1, m = 2, s = 5 and the text is
                // "01:02:05".
                long d = actualTime - recordStartTime;
                d /= 1000L;
                long h = d / 60L / 60L;
                long m = d / 60L % 60L;
                long s = d % 60L;
                TextView textView2 = (TextView) findCachedViewById(id.tv_sound_record_duration2);
                TextView textView = (TextView) findCachedViewById(id.tv_sound_record_duration);
                String text = String.format("%02d:%02d:%02d", h, m, s);
                textView2.setText(text);
                textView.setText(text);
            } else {
                recordStartTime = 0L;
            }
        }
    };

    /**
     * Both microphone and storage access are required; without them, action 1 asks for them and
     * starts only in the granted callback.
     */
    private boolean hasRecordPermissions() {
        return XXPermissions.isGranted(mActivity, Manifest.permission.RECORD_AUDIO) &&
                XXPermissions.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 播放录音方法
     */
    private boolean playRecord(String path) {
        // Releases any earlier player first, so at most one MediaPlayer is held.
        stopPlay();
        mediaPlayer = new MediaPlayer();
        // After completion the player stays non-null, so the next play click calls start on the
        // completed player, which plays again from the beginning.
        mediaPlayer.setOnCompletionListener(mp -> {
            ((QMUIAlphaImageButton) findCachedViewById(id.ib_sound_record_play)).setImageResource(R.mipmap.ic_record_play);
        });
        try {
            mediaPlayer.reset();//复位初始化文件内容
            mediaPlayer.setDataSource(path);//设置播放路径
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);//播放位置为0
            mediaPlayer.start();
            Toast.makeText(mActivity, "正在播放", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(mActivity, "播放失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // Each recording gets a new file named from MediaFileUtils.createFileName, so earlier
        // files are not overwritten unless the names repeat.
        recordPath = App.getInstance().getMusicPath() + "/record_" + MediaFileUtils.createFileName() + ".wav";
        idealRecorder.setRecordFilePath(recordPath);
        idealRecorder.setRecordConfig(recordConfig);
        // The cap is set to the largest int, so recording in practice runs until stop is called.
        idealRecorder.setMaxRecordTime(Integer.MAX_VALUE);
        idealRecorder.setVolumeInterval(200);
        // A fresh listener per recording, whose callbacks update this fragment's fields.
        idealRecorder.setStatusListener(createRecordListener());
        idealRecorder.start();
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        // Does nothing when no player exists and leaves the field null, so the next play creates a
        // new player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 确定录音
     */
    private void confirmRecord() {
        if (recordStatus == 1) {
            new QMUIDialog.MessageDialogBuilder(mContext)
                    .setMessage(("录音保存失败，无法进行确认操作！"))
                    .addAction("确定", ErrorDismissListener.INSTANCE).show();
        } else if (recordStatus == 2) {
            // Even with a successful save, an empty path (for example after action 2 or 5 deleted
            // the file) is treated as nothing to confirm.
            if (recordPath == null || recordPath.length() == 0) {
                new QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage(("录音未开始或结束！"))
                        .addAction("确定", NotStartedDismissListener.INSTANCE).show();
            } else {
                // Registers the file with the media store before announcing it, then posts both
                // events so other screens can react to the new recording.
                MediaStoreHelper.refreshMedia(mContext, recordPath);
                new QMUIDialog.MessageDialogBuilder(getActivity())
                        .setTitle("提示：")
                        .setMessage("保存路径" + recordPath)
                        .addAction("确定", SavePathDismissListener.INSTANCE).show();
                EventBus.getDefault().post(MessageEvent.soundRecordTurnEvent());
                EventBus.getDefault().post(new UpdateDataEvent());
            }
        } else {
            new QMUIDialog.MessageDialogBuilder(mContext)
                    .setMessage(("录音未开始或结束！"))
                    .addAction("确定", NoticeDismissListener.INSTANCE).show();
        }
    }

    /**
     * 录音功能回调
     */
    private StatusListener createRecordListener() {
        return new StatusListener() {
            @Override
            public void onStartRecording() {
                recording = true;
                handler.post(timerTask);
            }

            @Override
            public void onStopRecording() {
                recording = false;
            }

            @Override
            public void onRecordData(short[] data, int num) {
                // Drops buffers that arrive after the stop callback, so the wave stops with the
                // timer.
                if (!recording) {
                    return;
                }
                // Sends only every 60th sample to the wave view; at 22050 Hz that is about 368
                // points per second.
                for (int i = 0; i < num; i += 60) {
                    ((WaveView) SoundRecordFragment.this.findCachedViewById(id.wv_wave_view)).addData(data[i]);
                }
            }

            @Override
            public void onFileSaveFailed(String file) {
                // On failure the partial file is removed from the media store and from disk, but
                // recordPath keeps its value.
                recordStatus = 1;
                MediaStoreHelper.removeFromMediaStore(mContext, recordPath);
                MediaFileUtils.deleteFile(recordPath);
                Toast.makeText(mContext, "录音保存失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFileSaveSuccess(String file) {
                recordStatus = 2;
            }
        };
    }

    /**
     * Releases the player when the fragment stops, so playback does not continue in the
     * background.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopPlay();
    }

    @Override
    protected void onAdClosed() {
        // Posting to the view's queue defers the action to a later pass of the UI message loop
        // instead of running it inside the ad-close callback.
        findCachedViewById(id.tbl_sound_record).post(() -> {
            if (pendingAction != -1) {
                switch (pendingAction) {
                    case 1: // startRecord
                        if (hasRecordPermissions()) {
                            // Stops any playback and restores the play icon before a new recording
                            // replaces recordPath.
                            if (mediaPlayer != null) {
                                stopPlay();
                                ((QMUIAlphaImageButton) findCachedViewById(id.ib_sound_record_play)).setImageResource(R.mipmap.ic_record_play);
                            }
                            findCachedViewById(id.cl).setVisibility(View.VISIBLE);
                            controlsShown = true;
                            startRecord();
                        } else {
                            PermissionHelper.requestPermissions(mActivity,
                                    App.getInstance().getString(R.string.permission_record_storage),
                                    () -> {
                                        findCachedViewById(id.cl).setVisibility(View.VISIBLE);
                                        controlsShown = true;
                                        startRecord();
                                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO);
                        }
                        break;
                    case 2: // delete
                        // Removes the current file from the media store and from disk, clears the
                        // path and resets the duration text; playback is stopped only if audio is
                        // currently playing.
                        if (!(recordPath == null || recordPath.length() == 0)) {
                            MediaStoreHelper.removeFromMediaStore(mContext, recordPath);
                            MediaFileUtils.deleteFile(recordPath);
                            recordPath = null;
                            ((TextView) findCachedViewById(id.tv_sound_record_duration)).setText("00:00:00");
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                stopPlay();
                                ((QMUIAlphaImageButton) findCachedViewById(id.ib_sound_record_play)).setImageResource(R.mipmap.ic_record_play);
                            }
                            Toast.makeText(requireActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3: // confirm
                        confirmRecord();
                        break;
                    case 4: // play
                        // Toggles playback: if audio is playing it pauses; otherwise it resumes
                        // the existing player or builds one with playRecord, and it switches to
                        // the pause icon only when playback starts.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            ((QMUIAlphaImageButton) findCachedViewById(id.ib_sound_record_play)).setImageResource(R.mipmap.ic_record_play);
                        } else {
                            if (!(recordPath == null || recordPath.length() == 0)) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.start(); // 暂停后继续播放
                                } else if (!playRecord(recordPath)) {
                                    // Leaves the switch with the icon unchanged when the file
                                    // could not be played.
                                    break;
                                }
                                ((QMUIAlphaImageButton) findCachedViewById(id.ib_sound_record_play)).setImageResource(R.mipmap.ic_record_pause);
                            } else {
                                Toast.makeText(requireActivity(), "请先开始录音", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 5: // close
                        // Hides the controls, resets the display, stops an active recording and
                        // deletes its file.
                        findCachedViewById(id.cl).setVisibility(View.GONE);
                        ((TextView) findCachedViewById(id.tv_sound_record_duration)).setText("00:00:00");
                        if (recording) {
                            idealRecorder.stop();
                        }
                        if (!(recordPath == null || recordPath.length() == 0)) {
                            MediaStoreHelper.removeFromMediaStore(mContext, recordPath);
                            MediaFileUtils.deleteFile(recordPath);
                            recordPath = null;
                        }
                        break;
                    case 6: // stop
                        // Hides the controls and stops recording, but keeps recordPath so the file
                        // can still be played, deleted or confirmed.
                        findCachedViewById(id.cl).setVisibility(View.GONE);
                        if (recording) {
                            idealRecorder.stop();
                            return;
                        }
                        break;
                }
            }
            // Clears the pending code so that a later ad close without a click does nothing.
            pendingAction = -1;
        });
    }

    /**
     * Maps a resource id to its View; it belongs to the current view hierarchy, which is why
     * onDestroyView clears it.
     */
    private HashMap viewCache;

    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Creates the cache lazily and stores each lookup; if the fragment has no view, it returns
     * null without caching. A null lookup result is stored too, so the next call searches again.
     */
    public View findCachedViewById(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(resId));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(resId);
            this.viewCache.put(Integer.valueOf(resId), view);
        }
        return view;
    }

    /**
     * Stops a running recording and clears the view cache, because the cached views belong to the
     * hierarchy being destroyed.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (recording) {
            idealRecorder.stop();
            recording = false;
        }
        clearFindViewByIdCache();
    }

}
