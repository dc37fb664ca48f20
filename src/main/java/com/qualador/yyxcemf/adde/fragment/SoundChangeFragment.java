/*
 * Records a voice clip to a WAV file. It lets the user preview one of eight voice effects on it
 * and save a trimmed, filtered copy. Taps on the effect icons or the record button only store the
 * tapped view and call startAd. The real work runs in onAdClosed, which either applies an effect
 * through selectEffect and previewEffect or starts or stops recording. previewEffect and saveClip
 * both build an FFmpeg command over the same recordPath file, using the filter string of the
 * effect at selectedIndex, and both report back through the shared subscriber field. Preview
 * output goes to the temp folder and plays at once, while saved output goes to the music folder
 * and is announced with an UpdateDataEvent.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qualador.yyxcemf.adde.App;
import com.qualador.yyxcemf.adde.ad.AdFragment;
import com.qualador.yyxcemf.adde.adapter.TransformTypeAdapter;
import com.qualador.yyxcemf.adde.entity.TransformTypeModel;
import com.qualador.yyxcemf.adde.entity.UpdateDataEvent;
import com.qualador.yyxcemf.adde.util.AudioTransformTypes;
import com.maple.recorder.recording.MsRecorder;
import com.maple.recorder.recording.PullTransport;
import com.maple.recorder.recording.Recorder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaFileUtils;
import com.quexin.pickmedialib.MediaStoreHelper;
import com.quexin.pickmedialib.permission.PermissionHelper;
import com.zuoye.jinglin.luoxue.R;

import com.hjq.permissions.XXPermissions;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 变声器页面
 */
@SuppressLint("SetTextI18n")
public final class SoundChangeFragment extends AdFragment {

    /**
     * Callbacks of the most recent FFmpeg job. Each previewEffect or saveClip call replaces it, so
     * onDestroy can dispose only the latest job.
     */
    private RxFFmpegSubscriber subscriber;
    /**
     * Path of the last preview output, or empty before the first preview finishes. previewEffect
     * deletes the old file before replacing this path, and saveClip deletes the file it names.
     */
    private String filePath = "";

    /**
     * Thread pool and its running flag, which only stopExecutor reads and resets here.
     */
    private ScheduledThreadPoolExecutor executor;
    private boolean timerRunning;
    /**
     * Fixed once when the fragment is constructed. Every recording, preview and save in this
     * fragment instance uses this one WAV path as its source.
     */
    private final String recordPath = App.getInstance().getMusicPath() + "/" + MediaFileUtils.createFileName() + ".wav";
    private Recorder recorder;
    /**
     * Effect icon tapped before the ad was shown. onAdClosed reads it and then clears it.
     */
    private View selectedView;
    /**
     * Record button tapped before the ad was shown. onAdClosed handles it only when no effect icon
     * is pending.
     */
    private View recordView;
    /**
     * isRecording is true while the recorder runs. hasRecording becomes true only after a
     * recording is stopped, and it gates both preview and save.
     */
    private boolean isRecording;
    private boolean hasRecording;
    /**
     * Trim window in milliseconds used by saveClip. startMs stays 0 in this code, and finishMs is
     * set to the length of the last recording when it is stopped.
     */
    private int startMs = 0;
    private int finishMs = 0;
    /**
     * Position in AudioTransformTypes.getEffectTypes(), from 0 for i1 to 7 for i8. It starts at 0,
     * so a save before any effect is picked uses the first entry.
     */
    private int selectedIndex;
    /**
     * Player for the current preview, or null when nothing is playing.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void initViews() {
        showBanner((FrameLayout) findCachedView(R.id.adContainer));

        QMUITopBarLayout mTopBar = (QMUITopBarLayout) findCachedView(R.id.topbar1);

        mTopBar.setTitle("变声器");

        bindClickListeners();
    }

    /**
     * 选择音效播放
     */
    private void selectEffect() {
        // A preview needs a finished recording at recordPath, so the method stops here until one
        // recording has been stopped.
        if (!hasRecording) {
            Toast.makeText(mActivity, "您还没有录音，请先录音", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<TransformTypeModel> effectTypes;
        // Each case loads the highlight image into the tapped icon, puts the normal image back on
        // the other seven icons, and stores the icon's position as selectedIndex.
        switch (selectedView.getId()) {
            case R.id.i1:
                Glide.with(mActivity).load(R.mipmap.goubei).into((ImageView) findCachedView(R.id.i1));
                ((ImageView) findCachedView(R.id.i2)).setImageResource(R.mipmap.ic_c1);
                ((ImageView) findCachedView(R.id.i3)).setImageResource(R.mipmap.ic_c2);
                ((ImageView) findCachedView(R.id.i4)).setImageResource(R.mipmap.ic_c3);
                ((ImageView) findCachedView(R.id.i5)).setImageResource(R.mipmap.ic_c4);
                ((ImageView) findCachedView(R.id.i6)).setImageResource(R.mipmap.ic_c5);
                ((ImageView) findCachedView(R.id.i7)).setImageResource(R.mipmap.ic_c6);
                ((ImageView) findCachedView(R.id.i8)).setImageResource(R.mipmap.ic_c7);
                selectedIndex = 0;
                effectTypes = AudioTransformTypes.getEffectTypes();
                break;
            case R.id.i2:
                Glide.with(mActivity).load(R.mipmap.goubei).into((ImageView) findCachedView(R.id.i2));
                ((ImageView) findCachedView(R.id.i1)).setImageResource(R.mipmap.yuansheng);
                ((ImageView) findCachedView(R.id.i3)).setImageResource(R.mipmap.ic_c2);
                ((ImageView) findCachedView(R.id.i4)).setImageResource(R.mipmap.ic_c3);
                ((ImageView) findCachedView(R.id.i5)).setImageResource(R.mipmap.ic_c4);
                ((ImageView) findCachedView(R.id.i6)).setImageResource(R.mipmap.ic_c5);
                ((ImageView) findCachedView(R.id.i7)).setImageResource(R.mipmap.ic_c6);
                ((ImageView) findCachedView(R.id.i8)).setImageResource(R.mipmap.ic_c7);
                selectedIndex = 1;
                effectTypes = AudioTransformTypes.getEffectTypes();
                break;
            case R.id.i3:
                Glide.with(mActivity).load(R.mipmap.goubei).into((ImageView) findCachedView(R.id.i3));
                ((ImageView) findCachedView(R.id.i1)).setImageResource(R.mipmap.yuansheng);
                ((ImageView) findCachedView(R.id.i2)).setImageResource(R.mipmap.ic_c1);
                ((ImageView) findCachedView(R.id.i4)).setImageResource(R.mipmap.ic_c3);
                ((ImageView) findCachedView(R.id.i5)).setImageResource(R.mipmap.ic_c4);
                ((ImageView) findCachedView(R.id.i6)).setImageResource(R.mipmap.ic_c5);
                ((ImageView) findCachedView(R.id.i7)).setImageResource(R.mipmap.ic_c6);
                ((ImageView) findCachedView(R.id.i8)).setImageResource(R.mipmap.ic_c7);
                selectedIndex = 2;
                effectTypes = AudioTransformTypes.getEffectTypes();
                break;
            case R.id.i4:
                Glide.with(mActivity).load(R.mipmap.goubei).into((ImageView) findCachedView(R.id.i4));
                ((ImageView) findCachedView(R.id.i1)).setImageResource(R.mipmap.yuansheng);
                ((ImageView) findCachedView(R.id.i2)).setImageResource(R.mipmap.ic_c1);
                ((ImageView) findCachedView(R.id.i3)).setImageResource(R.mipmap.ic_c2);
                ((ImageView) findCachedView(R.id.i5)).setImageResource(R.mipmap.ic_c4);
                ((ImageView) findCachedView(R.id.i6)).setImageResource(R.mipmap.ic_c5);
                ((ImageView) findCachedView(R.id.i7)).setImageResource(R.mipmap.ic_c6);
                ((ImageView) findCachedView(R.id.i8)).setImageResource(R.mipmap.ic_c7);
                selectedIndex = 3;
                effectTypes = AudioTransformTypes.getEffectTypes();
                break;
            case R.id.i5:
                Glide.with(mActivity).load(R.mipmap.goubei).into((ImageView) findCachedView(R.id.i5));
                ((ImageView) findCachedView(R.id.i1)).setImageResource(R.mipmap.yuansheng);
                ((ImageView) findCachedView(R.id.i2)).setImageResource(R.mipmap.ic_c1);
                ((ImageView) findCachedView(R.id.i3)).setImageResource(R.mipmap.ic_c2);
                ((ImageView) findCachedView(R.id.i4)).setImageResource(R.mipmap.ic_c3);
                ((ImageView) findCachedView(R.id.i6)).setImageResource(R.mipmap.ic_c5);
                ((ImageView) findCachedView(R.id.i7)).setImageResource(R.mipmap.ic_c6);
                ((ImageView) findCachedView(R.id.i8)).setImageResource(R.mipmap.ic_c7);
                selectedIndex = 4;
                effectTypes = AudioTransformTypes.getEffectTypes();
                break;
            case R.id.i6:
                Glide.with(mActivity).load(R.mipmap.goubei).into((ImageView) findCachedView(R.id.i6));
                ((ImageView) findCachedView(R.id.i1)).setImageResource(R.mipmap.yuansheng);
                ((ImageView) findCachedView(R.id.i2)).setImageResource(R.mipmap.ic_c1);
                ((ImageView) findCachedView(R.id.i3)).setImageResource(R.mipmap.ic_c2);
                ((ImageView) findCachedView(R.id.i4)).setImageResource(R.mipmap.ic_c3);
                ((ImageView) findCachedView(R.id.i5)).setImageResource(R.mipmap.ic_c4);
                ((ImageView) findCachedView(R.id.i7)).setImageResource(R.mipmap.ic_c6);
                ((ImageView) findCachedView(R.id.i8)).setImageResource(R.mipmap.ic_c7);
                selectedIndex = 5;
                effectTypes = AudioTransformTypes.getEffectTypes();
                break;
            case R.id.i7:
                Glide.with(mActivity).load(R.mipmap.goubei).into((ImageView) findCachedView(R.id.i7));
                ((ImageView) findCachedView(R.id.i1)).setImageResource(R.mipmap.yuansheng);
                ((ImageView) findCachedView(R.id.i2)).setImageResource(R.mipmap.ic_c1);
                ((ImageView) findCachedView(R.id.i3)).setImageResource(R.mipmap.ic_c2);
                ((ImageView) findCachedView(R.id.i4)).setImageResource(R.mipmap.ic_c3);
                ((ImageView) findCachedView(R.id.i5)).setImageResource(R.mipmap.ic_c4);
                ((ImageView) findCachedView(R.id.i6)).setImageResource(R.mipmap.ic_c5);
                ((ImageView) findCachedView(R.id.i8)).setImageResource(R.mipmap.ic_c7);
                selectedIndex = 6;
                effectTypes = AudioTransformTypes.getEffectTypes();
                break;
            case R.id.i8:
                Glide.with(mActivity).load(R.mipmap.goubei).into((ImageView) findCachedView(R.id.i8));
                ((ImageView) findCachedView(R.id.i1)).setImageResource(R.mipmap.yuansheng);
                ((ImageView) findCachedView(R.id.i2)).setImageResource(R.mipmap.ic_c1);
                ((ImageView) findCachedView(R.id.i3)).setImageResource(R.mipmap.ic_c2);
                ((ImageView) findCachedView(R.id.i4)).setImageResource(R.mipmap.ic_c3);
                ((ImageView) findCachedView(R.id.i5)).setImageResource(R.mipmap.ic_c4);
                ((ImageView) findCachedView(R.id.i6)).setImageResource(R.mipmap.ic_c5);
                ((ImageView) findCachedView(R.id.i7)).setImageResource(R.mipmap.ic_c6);
                selectedIndex = 7;
                effectTypes = AudioTransformTypes.getEffectTypes();
                break;
            // Any other view id keeps the current selectedIndex and runs the preview again without
            // changing icons.
            default:
                previewEffect();
                return;
        }
        effectTypes.get(selectedIndex).getType();
        // Stops the current sound before the next FFmpeg run starts, so the old preview does not
        // keep playing while the new one is built.
        releasePlayer();
        previewEffect();
    }

    /**
     * Builds the WAV recorder on first use only. Later recordings reuse the same recorder and
     * therefore the same recordPath.
     */
    private void createRecorder() {
        final File file = new File(App.getInstance().getMusicPath());
        // The music folder may not exist yet, and the WAV file cannot be created inside a missing
        // directory.
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        if (recorder == null) {
            File wav_file = new File(recordPath);
            com.maple.recorder.recording.AudioRecordConfig config = new com.maple.recorder.recording.AudioRecordConfig();
            PullTransport.Default builder = new PullTransport.Default();
            // The chunk callback does nothing. Only the recorder's file output is used by the rest
            // of this class.
            builder.setOnAudioChunkPulledListener(chunk -> {
            });
            recorder = MsRecorder.wav(wav_file, config, builder);
        }
    }

    private void bindClickListeners() {
        findCachedView(R.id.iv_save).setOnClickListener(view -> {
            // A save trims and filters the recording, so it is refused with a toast until a
            // recording has been stopped.
            if (!hasRecording) {
                Toast.makeText(mActivity, "您还没有录音，请先录音", Toast.LENGTH_SHORT).show();
                return;
            }
            saveClip();
        });
        // Effect taps do no work here. The view is remembered, and selectEffect runs in onAdClosed
        // after the ad closes.
        findCachedView(R.id.i1).setOnClickListener(view -> {
            selectedView = view;
            startAd();
        });
        findCachedView(R.id.i2).setOnClickListener(view -> {
            selectedView = view;
            startAd();
        });
        findCachedView(R.id.i3).setOnClickListener(view -> {
            selectedView = view;
            startAd();
        });
        findCachedView(R.id.i4).setOnClickListener(view -> {
            selectedView = view;
            startAd();
        });
        findCachedView(R.id.i5).setOnClickListener(view -> {
            selectedView = view;
            startAd();
        });
        findCachedView(R.id.i6).setOnClickListener(view -> {
            selectedView = view;
            startAd();
        });
        findCachedView(R.id.i7).setOnClickListener(view -> {
            selectedView = view;
            startAd();
        });
        findCachedView(R.id.i8).setOnClickListener(view -> {
            selectedView = view;
            startAd();
        });
        // Record taps also wait for the ad. onAdClosed then starts or stops recording depending on
        // isRecording.
        findCachedView(R.id.i_record).setOnClickListener(view -> {
            recordView = view;
            startAd();
        });
        TransformTypeAdapter effectAdapter = new TransformTypeAdapter(AudioTransformTypes.getEffectTypes());

    }

    /**
     * 音频播放管理
     *
     * @param path 播放路径
     */
    private void playAudio(String path) {
        // Frees any earlier player first, so at most one MediaPlayer is held at a time.
        releasePlayer();
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            // Playback then starts from the beginning.
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            Toast.makeText(mActivity, "正在播放", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(mActivity, "播放失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Trims the raw recording to the window from startMs to finishMs, applies the selected
     * effect's filter, and writes the result as a new WAV in the music folder.
     */
    private void saveClip() {
        showLoading("保存中");

        final String wavPath = App.getInstance().getMusicPath() + "/" + MediaFileUtils.createFileName() + ".wav";
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(recordPath);
        // Seconds are passed as decimal strings. For example, startMs 0 and finishMs 12500 give
        // "-ss 0.0 -t 12.5", keeping the first 12.5 seconds.
        cmdlist.append("-ss");
        cmdlist.append("" + startMs / 1000.0);
        cmdlist.append("-t");
        cmdlist.append("" + (finishMs - startMs) / 1000.0);
        // A null or empty filter string adds no -filter_complex argument, so FFmpeg only trims and
        // rewrites the audio.
        String cmd = AudioTransformTypes.getEffectTypes().get(selectedIndex).getCmd();
        if (cmd != null && cmd.length() != 0) {
            cmdlist.append("-filter_complex");
            cmdlist.append(cmd);
        }
        cmdlist.append(wavPath);
        subscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                System.out.println("Voice-save-onFinish");
                hideLoading();
                // After a save, the preview file named by filePath is deleted. The new file is
                // registered with the media store, and listeners get an UpdateDataEvent.
                MediaFileUtils.deleteFile(filePath);
                MediaStoreHelper.refreshMedia(mContext, wavPath);
                EventBus.getDefault().post(new UpdateDataEvent());
                Toast.makeText(mContext, "已保存", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                System.out.println("Voice-save-progress: " + progress);
            }

            @Override
            public void onCancel() {
                System.out.println("Voice-save-onCancel");
            }

            @Override
            public void onError(String message) {
                // Any FFmpeg failure hides the loading dialog and shows one fixed tip under the
                // top bar. The message text is not shown to the user.
                hideLoading();
                showNormalTip(findCachedView(R.id.topbar1), "音频有误或已被处理过！");
            }

        };
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmdlist.build())
                .subscribeWith(subscriber);
    }

// region:    MediaPlayer资源管理
    /**
     * 关闭媒体播放器
     */
    private void releasePlayer() {
        // Nulling the field after release makes repeated calls harmless, which matters because
        // onStop, playAudio, selectEffect and onAdClosed all call it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
// endregion: MediaPlayer资源管理

// region:    ScheduledThreadPoolExecutor资源管理
    private void stopExecutor(boolean isDestroy) {
        // Acts only when the timer flag is set, and clears the flag first.
        if (timerRunning) {
            timerRunning = false;
            try {
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so a new two-thread pool replaces the old one even if shutdown
                // throws. During destruction, no replacement is made.
                if (!isDestroy) {
                    executor = new ScheduledThreadPoolExecutor(2);
                }
            }
        }
    }
// endregion: ScheduledThreadPoolExecutor资源管理

// region:    应用音效
    private void previewEffect() {
        // Applies the selected effect to the whole recording, with no trim, and writes the result
        // to a fresh file in the temp folder. When the job finishes, the file plays at once.
        showLoading("变声中...");

        final String wavPath = App.getInstance().getTempPath() + "/" + MediaFileUtils.createFileName() + ".wav";
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(recordPath);
        // Uses the same filter lookup as saveClip, so the preview and the saved file are built
        // with the same effect string.
        String cmd = AudioTransformTypes.getEffectTypes().get(selectedIndex).getCmd();
        if (cmd != null && cmd.length() != 0) {
            cmdlist.append("-filter_complex");
            cmdlist.append(cmd);
        }
        cmdlist.append(wavPath);
        subscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                System.out.println("Voice-change-onFinish");
                hideLoading();
                // Removes the previous preview before switching to the new one. On the first run
                // filePath is empty, and recordPath itself is never deleted here.
                if (!filePath.isEmpty()) {
                    if (!filePath.equals(recordPath)) {
                        MediaFileUtils.deleteFile(filePath);
                    }
                }
                // The new output becomes the current preview, so the next preview or save deletes
                // it in turn.
                filePath = wavPath;
                playAudio(filePath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                System.out.println("Voice-change-progress: " + progress);
            }

            @Override
            public void onCancel() {
                System.out.println("Voice-change-onCancel");
            }

            @Override
            public void onError(String message) {
                // Same failure handling as saveClip. The loading dialog closes, and filePath and
                // the current player are left as they were.
                hideLoading();
                showNormalTip(findCachedView(R.id.topbar1), "音频有误或已被处理过！");
            }

        };
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmdlist.build())
                .subscribeWith(subscriber);
    }
// endregion: 应用音效

// region:    UI生命周期
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true shuts the pool down without creating a replacement.
        stopExecutor(true);
        if (subscriber != null) {
            // Disposing the latest subscriber stops its callbacks, which would otherwise touch
            // views and the context after the fragment is gone.
            subscriber.dispose();
        }
        if (recorder != null) {
            // Stops an active recording so the microphone is not held after the fragment is
            // destroyed.
            recorder.stopRecording();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed view hierarchy. Clearing the cache makes
        // findCachedView look them up again in the next hierarchy.
        clearViewCache();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops and frees the preview player whenever the fragment stops.
        releasePlayer();
    }
// endregion: UI生命周期

    @Override
    protected void onAdClosed() {
        // Runs the action that was put off until the ad closed. If an effect icon and the record
        // button are both pending, the effect wins.
        super.onAdClosed();
        // Posting to a view queues the work on the UI thread after the current message, so the
        // icons, toasts and chronometer are touched from that thread.
        findCachedView(R.id.i1).post(() -> {
            if (selectedView != null) {
                selectEffect();
            } else if (recordView != null) {
                releasePlayer();
                // Second tap on record. It stops the recorder and chronometer, marks the recording
                // as available, and sets the record icon back to its idle image.
                if (isRecording) {
                    isRecording = false;
                    hasRecording = true;
                    ((ImageView) findCachedView(R.id.i_record)).setImageResource(R.mipmap.luyin);

                    if (recorder != null) {
                        recorder.stopRecording();
                    }
                    ((Chronometer) findCachedView(R.id.chronometer)).stop();
                    // The chronometer base was set to elapsedRealtime when recording began. For
                    // example, a base of 100000 stopped at 112500 gives finishMs 12500.
                    finishMs = (int) (SystemClock.elapsedRealtime() - ((Chronometer) findCachedView(R.id.chronometer)).getBase());
                } else if (!XXPermissions.isGranted(mActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                        && !XXPermissions.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !XXPermissions.isGranted(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    // Reached when neither storage permission is granted, or when RECORD_AUDIO is
                    // missing. Because && binds tighter than ||, a missing microphone permission
                    // alone is enough to land here.
                    PermissionHelper.requestPermissions(mActivity,  App.getInstance().getString(R.string.permission_record_storage),
                            new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // Once permission is granted, this starts recording exactly as
                                    // the else branch below does. It clears hasRecording, so
                                    // preview and save stay blocked until the recording is
                                    // stopped.
                                    isRecording = true;
                                    hasRecording = false;
                                    ((ImageView) findCachedView(R.id.i_record)).setImageResource(R.mipmap.tingzhi);

                                    createRecorder();
                                    if (recorder != null) {
                                        recorder.startRecording();
                                    }
                                    ((Chronometer) findCachedView(R.id.chronometer)).setBase(SystemClock.elapsedRealtime());
                                    ((Chronometer) findCachedView(R.id.chronometer)).start();
                                }
                            }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // All needed permissions are already held, so recording starts at once. The
                    // chronometer is rebased so that finishMs later measures this recording only.
                    isRecording = true;
                    hasRecording = false;
                    ((ImageView) findCachedView(R.id.i_record)).setImageResource(R.mipmap.tingzhi);


                    createRecorder();
                    if (recorder != null) {
                        recorder.startRecording();
                    }
                    ((Chronometer) findCachedView(R.id.chronometer)).setBase(SystemClock.elapsedRealtime());
                    ((Chronometer) findCachedView(R.id.chronometer)).start();
                }
            }
            // Both pending views are cleared after handling, so the next ad close does not repeat
            // this action.
            selectedView = null;
            recordView = null;
        });
    }


    /**
     * Maps layout ids to views that were already found. It is a raw HashMap with Integer keys from
     * autoboxing.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the view with the given id from the cache, or finds it in the fragment's root view
     * and caches it. It returns null when the fragment currently has no root view.
     */
    public View findCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(resId);
        // A null entry, whether absent or cached as null, triggers a fresh findViewById. A view
        // missing from the layout is looked up again on each call.
        if (view == null) {
            view = getView();
            // Before onCreateView and after onDestroyView there is no root view, so this returns
            // null and callers that cast or call methods on the result would fail.
            if (view == null) return null;
            view = view.findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

}
