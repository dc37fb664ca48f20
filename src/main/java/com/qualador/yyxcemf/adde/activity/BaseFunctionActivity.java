/*
 * Base screen for the media editing tools. initView reads the video path, an optional AudioModel
 * and a list of video paths from the launching Intent. If neither a usable file nor a list is
 * given, it shows a toast and closes; otherwise it builds the top bar and the player. The save
 * button pauses playback, then either calls the subclass's saveMedia at once or starts an ad, and
 * onAdClosed runs saveMedia afterwards. FFmpeg work reports through the subscriber from
 * createSubscriber, which drives the shared progress dialog, and player state changes are
 * forwarded to overridable hooks.
 */
package com.qualador.yyxcemf.adde.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualador.yyxcemf.adde.App;
import com.qualador.yyxcemf.adde.ad.AdActivity;
import com.qualador.yyxcemf.adde.ad.AdConfig;
import com.qualador.yyxcemf.adde.entity.AudioModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaFileUtils;
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer;
import com.xiao.nicevideoplayer.NoneVideoPlayerController;
import com.zuoye.jinglin.luoxue.R;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑工具基类
 * 提供播放器等通用控件
 */
@SuppressLint("SetTextI18n")
public abstract class BaseFunctionActivity extends AdActivity {

    private QMUITopBarLayout topBar;
    /**
     * Paths from the "Videos" extra; never null after initView, and empty when the extra is
     * absent.
     */
    protected ArrayList<String> mVideos;
    /**
     * Kept as an empty string rather than null when the "Video" extra is missing, so the length
     * check in initView cannot throw.
     */
    private String videoPath = "";  //当前视频

    private NiceVideoFilterPlayer player;
    private QMUIAlphaImageButton voiceButton;
    private QMUIAlphaImageButton playButton;
    private TextView timeView;

    /**
     * Volume restored when unmuting; playVideo sets it to the player's current volume, or to half
     * the maximum when that is zero.
     */
    private int savedVolume;

    /**
     * After dismissProgressDialog this is null; showProgressDialog always replaces it with a new
     * instance.
     */
    private Dialog progressDialog;//加载提示动画

    private AudioModel audioModel;

    /**
     * Only the latest FFmpeg subscriber is kept: creating a new one disposes the previous one, and
     * onDestroy disposes the last.
     */
    private RxFFmpegSubscriber subscriber;

    @Override
    protected void initView() {
        String path = getIntent().getStringExtra("Video");
        videoPath = path == null ? "" : path;
        audioModel = (AudioModel) getIntent().getSerializableExtra("model");
        ArrayList<String> list = getIntent().getStringArrayListExtra("Videos");
        mVideos = list == null ? new ArrayList<>() : list;
        // Aborts only when the single path is empty or missing on disk and the list is also empty;
        // a missing file with two list entries still continues, so code using mVideos cannot
        // assume videoPath is valid.
        if ((videoPath.length() == 0 || !new File(videoPath).exists()) && mVideos.isEmpty()) {
            Toast.makeText(this, "视频有误或不存在！", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        // Reached only when the check passes, because finish() alone does not stop this method.
        initTopBar();
        initPlayer();
    }

    private void initTopBar() {

        topBar = findViewById(R.id.topBar);
        if (topBar != null) {
            ImageButton imageButton = topBar.addLeftBackImageButton();
            if (imageButton != null) {
                imageButton.setOnClickListener(view -> finish());
            }
        }
        if (topBar != null) {
            Button button = topBar.addRightTextButton("保存", R.id.top_bar_right_image);
            if (button != null) {
                button.setOnClickListener(view -> {
                    // Pauses before saving by simulating a tap, which goes through the play button
                    // listener set in playVideo.
                    if (playButton != null && playButton.isSelected()) {
                        if (playButton != null) {
                            playButton.performClick();
                        }
                    }
                    // With ads suppressed the save runs at once; otherwise it waits for
                    // onAdClosed.
                    if (AdConfig.adSuppressed) {
                        saveMedia();
                    } else {
                        startAd();
                    }
                });
            }
        }
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        if (topBar != null) {
            // Posted to the top bar's queue so saveMedia runs after the current callback returns;
            // skipped when the top bar was not found.
            topBar.post(this::saveMedia);
        }
    }

    /**
     * Called from the save flow; subclasses do the actual export here.
     */
    public abstract void saveMedia();

    /**
     * 更新进度条
     *
     * @param curTime 当前进度
     */
    protected final void updateProgress(int curTime) {
        // Reuses the bar of a dialog that is already showing; otherwise it opens a fresh untitled
        // dialog, so the first FFmpeg progress callback also creates the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog != null) {
                ProgressBar progressBar = progressDialog.findViewById(R.id.progress);
                if (progressBar != null) {
                    progressBar.setProgress(curTime);
                }
            }
        } else {
            showProgressDialog("", curTime);
        }
    }

    /**
     * Empty hooks that subclasses override to react to the outcome reported by the subscriber from
     * createSubscriber.
     */
    protected void onProcessError(String message) {
    }

    protected void onProcessFinish(String savePath) {
    }

    protected final AudioModel getAudioModel() {
        return audioModel;
    }

    protected final String getVideoPath() {
        return videoPath;
    }

    /**
     * Returns a new subscriber bound to savePath. It closes the dialog on finish, cancel and
     * error, and forwards progress values to updateProgress.
     */
    protected final RxFFmpegSubscriber createSubscriber(String savePath) {
        if (subscriber != null) {
            subscriber.dispose();
        }
        subscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // The dialog is closed before the hook runs, so onProcessFinish may open its own
                // dialog or leave the screen.
                dismissProgressDialog();
                onProcessFinish(savePath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                updateProgress(progress);
            }

            @Override
            public void onCancel() {
                dismissProgressDialog();
            }

            @Override
            public void onError(String message) {
                dismissProgressDialog();
                onProcessError(message);
            }
        };
        return subscriber;
    }

    protected final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        // Cleared even when it was not showing, so the next updateProgress builds a new dialog.
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the app's temp path to MediaFileUtils.deleteFile on each destroy, before
        // releasing the dialog, subscriber and player.
        MediaFileUtils.deleteFile(App.getInstance().getTempPath());
        dismissProgressDialog();
        if (subscriber != null) {
            subscriber.dispose();
        }
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Binds the player views and installs a controller that maps player states to the play button
     * and the hooks. Playback starts here only when shouldPlayOnStart returns true.
     */
    protected final void initPlayer() {
        player = findViewById(R.id.video_player);
        voiceButton = findViewById(R.id.qib_voice);
        playButton = findViewById(R.id.qib_play);
        timeView = findViewById(R.id.tv_time);

        if (player != null) {
            player.setController(new NoneVideoPlayerController(this) {
                @Override
                protected void onPlayStateChanged(int playState) {
                    // States -1 and 7 fall through to the stop handling below: 7 calls
                    // onPlayComplete first and -1 calls onPlayError. Every other state returns
                    // early.
                    if (playState != -1) {
                        // State 2 starts the progress timer, 3 and 5 select the play button, and 4
                        // and 6 clear it. State 8 reports an error without cancelling the timer.
                        switch (playState) {
                            case 2:
                                startUpdateProgressTimer();
                                return;
                            case 3:
                            case 5:
                                if (playButton != null) {
                                    playButton.setSelected(true);
                                }
                                onPlayStarted();
                                return;
                            case 4:
                            case 6:
                                if (playButton != null) {
                                    playButton.setSelected(false);
                                }
                                onPlayPaused();
                                return;
                            case 7:
                                onPlayComplete();
                                // handled together with -1 below
                                break;
                            case 8:
                                onPlayError();
                                return;
                            default:
                                return;
                        }
                    } else {
                        onPlayError();
                    }
                    // On stop the timer is cancelled. The play button is cleared only when
                    // isAutoPlay is false, which is also when the player does not loop.
                    cancelUpdateProgressTimer();
                    if (!isAutoPlay()) {
                        if (playButton != null) {
                            playButton.setSelected(false);
                        }
                    }
                    onPlayStopped();

                }

                @Override
                protected void updateProgress() {
                    if (timeView != null) {
                        String curPosition = com.xiao.nicevideoplayer.NiceUtil.formatTime(mNiceVideoPlayer.getCurrentPosition());
                        String totalPosition = com.xiao.nicevideoplayer.NiceUtil.formatTime(mNiceVideoPlayer.getDuration());
                        timeView.setText(curPosition + "/" + totalPosition);
                    }

                }

            });
        }
        if (player != null) {
            // Looping follows isAutoPlay, so a subclass returning false gets a single pass that
            // ends in the stop handling.
            player.setLooping(isAutoPlay());
        }
        if (shouldPlayOnStart()) {
            playVideo();
        }
    }

    /**
     * Defaults to true, so playback loops and the play button is not cleared on completion.
     */
    protected boolean isAutoPlay() {
        return true;
    }

    /**
     * Defaults to false, so nothing plays until a subclass calls playVideo.
     */
    protected boolean shouldPlayOnStart() {
        return false;
    }

    /**
     * Empty callbacks invoked from the controller's state handling; override as needed.
     */
    protected void onPlayComplete() {
    }

    protected void onPlayError() {
    }

    protected void onPlayStopped() {
    }

    protected void onPlayPaused() {
    }

    protected void onPlayStarted() {
    }

    /**
     * Starts playing path and wires the mute and play buttons; calling it again replaces both
     * listeners. Without a player the saved volume falls back to 0.
     */
    protected final void playVideo(String path) {
        if (player != null) {
            player.setUpStart(path);
        }
        savedVolume = player != null ? player.getVolume() : 0;
        // When playback starts silent, the restore volume becomes half the maximum (a maximum of
        // 15 gives 7 through integer division), and the voice button shows the muted state.
        if (savedVolume == 0) {
            savedVolume = (player != null ? player.getMaxVolume() : 0) / 2;
            if (voiceButton != null) {
                voiceButton.setSelected(true);
            }
        }
        if (voiceButton != null) {
            voiceButton.setOnClickListener(view -> {
                // Selected means muted: a tap on a selected button restores savedVolume, and a tap
                // on an unselected one mutes and selects it.
                if (view.isSelected()) {
                    if (player != null) {
                        player.setVolume(savedVolume);
                    }
                    view.setSelected(false);
                } else {
                    if (player != null) {
                        player.setVolume(0);
                    }
                    view.setSelected(true);
                }
            });
        }
        if (playButton != null) {
            playButton.setOnClickListener(view -> {
                // Pauses while playing or while buffering during playback; in any other state it
                // calls restart.
                if ((player != null && player.isPlaying()) || (player != null && player.isBufferingPlaying())) {
                    if (player != null) {
                        player.pause();
                    }
                } else {
                    if (player != null) {
                        player.restart();
                    }
                }
            });
        }
    }

    /**
     * Plays the Intent's path, which may be empty when only a list was passed.
     */
    protected final void playVideo() {
        playVideo(videoPath);
    }

    /**
     * Always dismisses any showing dialog and builds a new non-cancelable one. An empty title
     * keeps the layout's default tip text, and title must not be null because length() is called
     * on it.
     */
    protected final void showProgressDialog(String title, int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
        progressDialog = new Dialog(mActivity, R.style.CustomDialog);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (title.length() > 0) {
            if (progressDialog != null) {
                TextView tipTextView = progressDialog.findViewById(R.id.tipTextView);
                if (tipTextView != null) {
                    tipTextView.setText(title);
                }
            }
        }
        if (progressDialog != null) {
            ProgressBar progressBar = progressDialog.findViewById(R.id.progress);
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
        if (progressDialog != null) {
            // It cannot be dismissed by an outside touch or by back, so it closes only through
            // dismissProgressDialog.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (progressDialog != null) {
            progressDialog.setCancelable(false);
        }
        if (progressDialog != null) {
            progressDialog.show();
        }

    }
}
