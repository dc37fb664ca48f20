/*
 * Lets the user preview an audio file, try a voice effect on it, pick a time range and save the
 * trimmed, effected audio as a WAV file using FFmpeg. One MediaPlayer is reused throughout:
 * prepareMediaPlayer loads the picked media, and prepareSourcePlayer loads sourcePath (the
 * original or a generated temp file) and starts playing it. While playing, an executor posts a
 * message every 50 ms to PlaybackProgressHandler on the main thread, which updates the labels and
 * seek bar and stops playback at cropEnd. CropView reports range changes through onUpdateTime.
 * Saving checks the effect and range, asks for storage permission and shows an ad, and onAdClosed
 * then starts startTrimSave.
 */
package com.qualador.yyxcemf.adde.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.adapter.TransformTypeAdapter
import com.qualador.yyxcemf.adde.util.AudioTransformTypes
import com.qualador.yyxcemf.adde.util.FileUtils
import com.qualador.yyxcemf.adde.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 音频变声
 */
@SuppressLint("SetTextI18n")
class VoiceActivity : AdActivity(), CropView.Listener {
    /**
     * Assigned in initViews before any player or listener setup, and replaced when the user picks
     * a different file.
     */
    private lateinit var mediaModel: MediaModel
    /**
     * Guards the UI setup in the prepared callback so it runs once per load; prepareSourcePlayer
     * clears it itself, and the picker callback clears it before calling prepareMediaPlayer.
     */
    private var prepared = false
    private lateinit var adapter: TransformTypeAdapter
    private val mediaPlayer = MediaPlayer()
    /**
     * Saved in onPause and sought to in onResume; it starts at 0, so a resume before any pause
     * seeks to the beginning.
     */
    private var pausePosition = 0
    /**
     * Nullable because stopProgressTimer shuts the executor down and replaces it; a shut-down
     * executor cannot take new tasks, so a fresh one is needed before the next start.
     */
    private var progressExecutor: ScheduledThreadPoolExecutor? = ScheduledThreadPoolExecutor(2)
    /**
     * Keeps startProgressTimer from scheduling a second repeating task, and makes
     * stopProgressTimer do nothing when no task is running.
     */
    private var timerRunning = false
    /**
     * True while the user drags the seek bar, so progress ticks do not move the thumb under their
     * finger.
     */
    private var isSeeking = false
    /**
     * Kept so onDestroy can dispose an FFmpeg run that is still going.
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null
    /**
     * Adapter index of the chosen effect; it is only set for positions other than 0, because
     * position 0 reloads the original file instead.
     */
    private var selectedEffect = 0
    /**
     * Crop range in milliseconds on the player's timeline; the seek bar shows the offset from
     * cropStart, e.g. cropStart 2000 and position 5000 give a bar value of 3000.
     */
    private var cropStart = 0
    private var cropEnd = 0
    private val progressHandler = PlaybackProgressHandler()
    /**
     * File currently previewed by prepareSourcePlayer; paths under tempPath are generated files
     * and are deleted once they are replaced or the save finishes.
     */
    private var sourcePath = ""
    /**
     * Runs on the main looper, so view updates from timer ticks happen on the UI thread.
     */
    private inner class PlaybackProgressHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (isSeeking) return
            val progress: Int = mediaPlayer.currentPosition
            // Updates the UI only while playing and before the end of the range; reaching cropEnd,
            // a pause or completion takes the else branch and resets playback.
            if (mediaPlayer.isPlaying && progress < cropEnd) {
                findViewById<TextView>(R.id.tv_play).text =
                    "播放：" + MediaStoreHelper.formatTime(progress)
                findViewById<SeekBar>(R.id.sb_music).progress = (progress - cropStart)
            } else {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
                // Rewinds to the start of the range so the next press of play begins there.
                mediaPlayer.seekTo(cropStart)
                stopProgressTimer(false)
                findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play)
                    .setImageResource(R.mipmap.ic_play)
                findViewById<TextView>(R.id.tv_play).text =
                    "播放：" + MediaStoreHelper.formatTime(cropStart)
                findViewById<SeekBar>(R.id.sb_music).progress = 0
            }
        }
    }

    /**
     * Builds "-i input [-filter_complex effect] temp.wav". The input is always mediaModel.path,
     * never the previous output, so effects do not stack on each other.
     */
    private fun startVoiceChange() {
        showLoading("变声中")
        val outputPath = App.getInstance().tempPath + "/" + MediaFileUtils.createFileName() + ".wav"
        // 生成需要执行的命令
        val cmd = RxFFmpegCommandList().apply {
            append("-i")
            append(mediaModel.path)

            // A null or empty effect command leaves out the filter, giving a plain WAV copy of the
            // input.
            adapter.getItem(selectedEffect).cmd?.takeIf { it.isNotEmpty() }?.let {
                append("-filter_complex")
                append(it)
            }

            append(outputPath)
        }
        // ffmpeg 命令行
        ffmpegSubscriber =
            object : RxFFmpegSubscriber() {
                override fun onFinish() {
                    println("Voice-change-onFinish")
                    hideLoading()
                    // Only an earlier generated file is deleted; the user's own file is never
                    // under tempPath.
                    if (sourcePath.startsWith(App.getInstance().tempPath)) {
                        MediaFileUtils.deleteFile(sourcePath)
                    }
                    sourcePath = outputPath
                    // Reloads the player on the new output, which resets the crop range to its
                    // full length and starts playing.
                    prepareSourcePlayer()
                }

                override fun onProgress(progress: Int, progressTime: Long) {
                    println("Voice-change-progress: $progress")
                }

                override fun onCancel() {
                    println("Voice-change-onCancel")
                }

                // The player still holds the previous source, so the earlier preview stays usable.
                override fun onError(message: String?) {
                    hideLoading()
                    showErrorTip(findViewById<QMUITopBarLayout>(R.id.topbar), "音频有误或已被处理过！")
                }
            }
        // run 命令
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(cmd.build())
            .subscribeWith(ffmpegSubscriber)
    }

    /**
     * Also creates the adapter, so it must run before anything else uses adapter, such as the
     * picker callback.
     */
    private fun setupListeners() {
        // 播放按钮
        findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play)
                    .setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
                // Passing false lets the timer be started again later with a new executor.
                stopProgressTimer(false)
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play)
                    .setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                // 启动播放进度计时器
                startProgressTimer()
            }
        }

        // 播放进度条
        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // progress is the offset inside the crop range, so tv_time1 shows time elapsed within
            // the selection.
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                findViewById<TextView>(R.id.tv_time1).text =
                    MediaStoreHelper.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false
                // Adds cropStart to turn the bar offset back into a player position.
                mediaPlayer.seekTo(findViewById<SeekBar>(R.id.sb_music).progress + cropStart)
            }
        })

        // 选择变声
        adapter = TransformTypeAdapter(AudioTransformTypes.getEffectTypes()).apply {
            setOnItemClickListener { _, _, position ->
                if (mediaPlayer.isPlaying) {
                    findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play)
                        .setImageResource(R.mipmap.ic_play)
                    mediaPlayer.pause()
                }
                // Only acts when setCheckedPosition returns true; position 0 reloads the original
                // file without running FFmpeg.
                if (adapter.setCheckedPosition(position)) {
                    if (position != 0) {
                        selectedEffect = position
                        startVoiceChange()
                    } else {
                        sourcePath = mediaModel.path
                        prepareSourcePlayer()
                    }
                }
            }
        }
        // Four-column grid; turning off change animations stops a rebound item from cross-fading
        // when the checked item changes.
        findViewById<RecyclerView>(R.id.recycler_voice).layoutManager = GridLayoutManager(this, 4)
        (findViewById<RecyclerView>(R.id.recycler_voice).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.recycler_voice).adapter = adapter

        // 保存按钮
        findViewById<QMUIAlphaImageButton>(R.id.btn_save).setOnClickListener {
            // Checks run in order: an effect must be chosen, then the range must be at least 1000
            // ms, e.g. 2500 to 3200 is 700 ms and is rejected.
            if (adapter.getCheckedPosition() == 0) {
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topbar), "没有变声，无需保存")
            } else if (cropEnd - cropStart < 1000) {
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topbar), "裁剪时长最短1秒钟")
            } else {
                PermissionHelper.requestPermissions(
                    this,
                    App.getInstance()
                        .getString(R.string.permission_storage),
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            // The save itself is started from onAdClosed.
                            startAd()
                        }
                    },
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            }
        }
    }

    /**
     * Loads mediaModel.path with a synchronous prepare(); on preparation it fills the labels,
     * sizes the seek bar to the full duration, hands the duration to CropView and sets cropEnd to
     * it.
     */
    private fun prepareMediaPlayer() {
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            if (!prepared) {
                val durationMS = mediaPlayer.duration
                val duration = MediaStoreHelper.formatTime(durationMS)
                findViewById<TextView>(R.id.tv_crop).text = "已选：$duration"
                findViewById<TextView>(R.id.tv_play).text = "播放：00:00:00"
                findViewById<TextView>(R.id.tv_all).text = "全部：$duration"
                findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                findViewById<TextView>(R.id.tv_time2).text = duration
                findViewById<SeekBar>(R.id.sb_music).max = mediaPlayer.duration
                findViewById<SeekBar>(R.id.sb_music).progress = 0
                // Registers this activity as the CropView listener, so range changes arrive in
                // onUpdateTime.
                findViewById<CropView>(R.id.cv).setListener(mediaPlayer.duration, this)
                cropEnd = mediaPlayer.duration
                prepared = true
            }
        }
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play).setImageResource(R.mipmap.ic_play)
        }
        findViewById<TextView>(R.id.tv_title).text = mediaModel.name
    }

    /**
     * Unlike prepareMediaPlayer, the listeners are set before prepare(), the crop range is reset
     * to the whole file, and playback starts on its own.
     */
    private fun prepareSourcePlayer() {
        prepared = false
        mediaPlayer.reset()
        mediaPlayer.setDataSource(sourcePath)
        mediaPlayer.isLooping = false
        mediaPlayer.setOnPreparedListener {
            if (!prepared) {
                val durationMS = mediaPlayer.duration
                val duration = MediaStoreHelper.formatTime(durationMS)
                findViewById<TextView>(R.id.tv_crop).text = "已选：$duration"
                findViewById<TextView>(R.id.tv_play).text = "播放：00:00:00"
                findViewById<TextView>(R.id.tv_all).text = "全部：$duration"
                findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                findViewById<TextView>(R.id.tv_time2).text = duration
                findViewById<SeekBar>(R.id.sb_music).max = mediaPlayer.duration
                findViewById<SeekBar>(R.id.sb_music).progress = 0
                findViewById<CropView>(R.id.cv).setListener(mediaPlayer.duration, this)
                cropStart = 0
                cropEnd = mediaPlayer.duration
                prepared = true
                // Goes through the play button's listener: as the player is not playing, it shows
                // the pause icon, starts playback and starts the timer.
                findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play).performClick()
            }
        }
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play).setImageResource(R.mipmap.ic_play)
        }
        mediaPlayer.prepare()
    }

    /**
     * Re-encodes from mediaModel.path into musicPath with the range and effect applied. Because
     * -ss and -t come after -i they apply to the output, e.g. cropStart 1500 and cropEnd 4000 give
     * "-ss 1.5 -t 2.5".
     */
    private fun startTrimSave() {
        showLoading("保存中")
        val outputPath = App.getInstance().musicPath + "/" + MediaFileUtils.createFileName() + ".wav"

        // 生成需要执行的命令
        val cmd = RxFFmpegCommandList().apply {
            append("-i")
            append(mediaModel.path)
            append("-ss")
            append((cropStart / 1000.0).toString())
            append("-t")
            append(((cropEnd - cropStart) / 1000.0).toString())

            adapter.getItem(selectedEffect).cmd?.takeIf { it.isNotEmpty() }?.let {
                append("-filter_complex")
                append(it)
            }

            append(outputPath)
        }

        ffmpegSubscriber =
            object : RxFFmpegSubscriber() {
                override fun onFinish() {
                    println("Voice-save-onFinish")
                    hideLoading()

                    // The activity closes after this, so the temporary preview file is no longer
                    // needed.
                    if (sourcePath.startsWith(App.getInstance().tempPath)) MediaFileUtils.deleteFile(sourcePath)

                    MediaStoreHelper.refreshMedia(mContext, outputPath)
                    Toast.makeText(this@VoiceActivity, "已保存", Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onProgress(progress: Int, progressTime: Long) {
                    println("Voice-save-progress: $progress")
                }

                override fun onCancel() {
                    println("Voice-save-onCancel")
                }

                override fun onError(message: String?) {
                    hideLoading()
                    showErrorTip(findViewById<QMUITopBarLayout>(R.id.topbar), "音频有误或已被处理过！")
                }
            }
        // run 命令
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(cmd.build())
            .subscribeWith(ffmpegSubscriber)
    }

    /**
     * The task only posts message 0; the handler does the view work on the main thread, starting
     * at once and then every 50 ms.
     */
    private fun startProgressTimer() {
        if (!timerRunning) {
            timerRunning = true
            progressExecutor!!.scheduleAtFixedRate({
                progressHandler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Removes queued ticks so none run after stopping, then shuts down the executor. With shutdown
     * false a new executor is made for the next start; with true none is, since the activity is
     * going away.
     */
    private fun stopProgressTimer(shutdown: Boolean) {
        if (timerRunning) {
            timerRunning = false
            progressHandler.removeMessages(0)
            try {
                if (progressExecutor != null) {
                    progressExecutor!!.shutdown()
                    progressExecutor = null
                }
                // A return inside try still runs finally, where the shutdown flag stops a new
                // executor from being made.
                if (shutdown) return
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                if (!shutdown) progressExecutor = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("音频修改")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Without a model the screen closes, and none of the setup below runs.
        val model = intent.getParcelableExtra("Model") as MediaModel?
        if (model == null) {
            finish()
            return
        }
        mediaModel = model
        prepareMediaPlayer()
        setupListeners()
        // Turns off the swipe-back gesture when the content root is a SwipeBackLayout.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                false
            )
        }

        // Posted so refreshView runs after CropView has been laid out.
        findViewById<CropView>(R.id.cv).post {
            findViewById<CropView>(R.id.cv).refreshView()
        }
        // 选择音乐
        val launcher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isSuccess) {
                val resultList: List<MediaModel> = result.mediaList
                // Only the first picked item is used; an empty list would throw here.
                val model = resultList[0]
                // 选择了不同的音频
                if (mediaModel.path != model.path) {
                    mediaModel = model
                    prepared = false
                    prepareMediaPlayer()
                    // 选择了新的音频
                    adapter.setCheckedPosition(0)
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_bottom).setOnClickListener(
            PickMediaClickListener(launcher)
        )
        // 横幅广告
        val adContainer: FrameLayout = findViewById(R.id.adContainer)
        val mAdView: ViewGroup = findViewById(R.id.bannerView2)
        showAdBanners(adContainer, mAdView)
    }

    /**
     * Posting moves the save until after the current callback has finished on the main thread.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUITopBarLayout>(R.id.topbar).post { startTrimSave() }
    }

    /**
     * Stops the timer with shutdown true so no new executor is made, cancels any running FFmpeg
     * job and frees the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressTimer(true)
        ffmpegSubscriber?.dispose()
        mediaPlayer.release()
    }

    /**
     * Only a playing player saves its position here; a player that is already paused leaves
     * pausePosition as it was.
     */
    override fun onPause() {
        if (mediaPlayer.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.btn_edit_play)
                .setImageResource(R.mipmap.ic_play)
            pausePosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
            stopProgressTimer(false)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(pausePosition)
    }

    /**
     * Called by CropView with the range in milliseconds. It seeks only when the start moves, so
     * dragging the end handle does not jump playback. E.g. 1000 to 6000 sets the seek bar max to
     * 5000 and shows 5 s as the selected length.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        if (cropStart != startTime) {
            cropStart = startTime
            mediaPlayer.seekTo(startTime)
        }
        if (cropEnd != endTime) {
            cropEnd = endTime
        }

        val duration = MediaStoreHelper.formatTime(cropEnd - cropStart)
        findViewById<TextView>(R.id.tv_time2).text = duration
        // Copies the selected length just written to tv_time2.
        findViewById<TextView>(R.id.tv_crop).text =
            "已选：" + findViewById<TextView>(R.id.tv_time2).text
        findViewById<TextView>(R.id.tv_play).text =
            "播放：" + MediaStoreHelper
                .formatTime(cropStart)
        findViewById<SeekBar>(R.id.sb_music).max = cropEnd - cropStart
    }
}
