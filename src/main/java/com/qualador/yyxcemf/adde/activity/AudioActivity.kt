/*
 * Plays a picked media file, lets the user mark a time range on a CropView, and extracts that
 * range to an MP3 with RxFFmpeg. initViews reads the MediaModel from the intent and calls
 * preparePlayer, which loads the MediaPlayer and wires the play, seek and save controls. CropView
 * reports range changes through onUpdateTime, which keeps cropStart and cropEnd in milliseconds.
 * During playback, a pool thread sends a tick every 50 ms, and progressHandler handles it on the
 * main thread. Saving asks for storage permission and shows an ad, and extraction runs only once
 * that ad closes.
 */
package com.qualador.yyxcemf.adde.activity

import android.annotation.SuppressLint
import android.content.Context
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
import com.qualador.yyxcemf.adde.App
import com.zuoye.jinglin.luoxue.R.id
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerOptions
import com.quexin.pickmedialib.PickerResult
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import org.jetbrains.anko.startActivity
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 音频提取
 */
@SuppressLint("SetTextI18n")
class AudioActivity : AdActivity(), CropView.Listener {

    /**
     * 定时器是否工作中
     */
    private var timerRunning: Boolean = false

    /**
     * Runs the 50 ms progress tick. stopProgressTimer shuts it down and sets it to null, then
     * replaces it with a new pool unless the activity is being destroyed.
     */
    private var executor: ScheduledThreadPoolExecutor? = ScheduledThreadPoolExecutor(2)

    /**
     * 拖动条是否在拖动状态
     */
    private var seeking: Boolean = false

    /**
     * 裁剪的起点位置
     */
    private var cropStart: Int = 0

    /**
     * 裁剪的终点位置
     */
    private var cropEnd: Int = 0

    /**
     * ffmpeg处理的实体
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null

    /**
     * 媒体实体对象
     */
    private lateinit var mediaModel: MediaModel

    /**
     * 是否已准备好
     */
    private var prepared: Boolean = false

    /**
     * 保存的位置
     */
    private var savedPosition: Int = 0
    /**
     * One player is reused for every picked file: preparePlayer resets it, and onDestroy releases
     * it.
     */
    private val player: MediaPlayer = MediaPlayer()

    /**
     * Uses the main looper so that ticks sent from pool threads touch views only on the UI thread.
     * While the user drags, seeking makes it skip ticks. While playing before cropEnd, seek-bar
     * progress is relative to the range start: cropStart 5000 and position 7500 give progress
     * 2500. Otherwise it pauses, rewinds to cropStart, stops the timer and resets the labels.
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (seeking) return
            val position = player.currentPosition
            if (player.isPlaying && position < cropEnd) {
                findViewById<TextView>(id.tv_play).text =
                    "播放：" + MediaStoreHelper.formatTime(position)
                findViewById<SeekBar>(id.sb_music).progress = position - cropStart
            } else {
                if (player.isPlaying) player.pause()
                player.seekTo(cropStart)
                stopProgressTimer(false)
                findViewById<QMUIAlphaImageButton>(id.qib_play).setImageResource(R.mipmap.ic_play)
                findViewById<TextView>(id.tv_play).text =
                    "播放：" + MediaStoreHelper.formatTime(cropStart)
                findViewById<SeekBar>(id.sb_music).progress = 0
            }
        }
    }


    /**
     * Called from initViews and again after a different file is picked. It resets and loads the
     * player synchronously, then rebinds every control listener.
     */
    private fun preparePlayer() {
        player.reset()
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        player.prepare()
        // The prepared flag limits this block to one run per loaded file. It selects the whole
        // file by setting cropEnd to the duration and giving that duration to CropView as its
        // range.
        player.setOnPreparedListener {
            if (!prepared) {
                val time = MediaStoreHelper.formatTime(player.duration)
                findViewById<TextView>(id.tv_crop).text = "已选：$time"
                findViewById<TextView>(id.tv_play).text = "播放：00:00:00"
                findViewById<TextView>(id.tv_all).text = "全部：$time"
                findViewById<TextView>(id.tv_time1).text = "00:00:00"
                findViewById<TextView>(id.tv_time2).text = time
                findViewById<SeekBar>(id.sb_music).max = player.duration
                findViewById<SeekBar>(id.sb_music).progress = 0

                findViewById<CropView>(id.crop_view).setListener(player.duration, this)
                cropEnd = player.duration
                prepared = true
            }
        }
        // Only the icon is reset here; the timer stops on the next tick, because the player is no
        // longer playing.
        player.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(id.qib_play).setImageResource(R.mipmap.ic_play)
        }
        findViewById<TextView>(id.tv_title).text = mediaModel.name

        // Playback and the progress timer start and stop together, so ticks arrive only while
        // playing.
        findViewById<QMUIAlphaImageButton>(id.qib_play).setOnClickListener {
            if (player.isPlaying) {
                findViewById<QMUIAlphaImageButton>(id.qib_play).setImageResource(R.mipmap.ic_play)
                player.pause()
                stopProgressTimer(false)
            } else {
                findViewById<QMUIAlphaImageButton>(id.qib_play).setImageResource(R.mipmap.ic_pause)
                player.start()
                startProgressTimer()
            }
        }

        // Seek-bar values are offsets from cropStart, not absolute positions.
        findViewById<SeekBar>(id.sb_music).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(id.tv_time1).text =
                    MediaStoreHelper.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            // Converts the offset back to an absolute position, so progress 1200 with cropStart
            // 3000 seeks to 4200.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                player.seekTo(findViewById<SeekBar>(id.sb_music).progress + cropStart)
            }
        })
        // Ranges shorter than 1000 ms are rejected. Otherwise a granted permission only starts the
        // ad, and onAdClosed performs the extraction.
        findViewById<QMUIAlphaImageButton>(id.qib_save).setOnClickListener {
            if (cropEnd - cropStart < 1000) {
                showNormalTip(findViewById<QMUITopBarLayout>(id.topBar), "裁剪时长最短1秒钟")
            } else {
                PermissionHelper.requestPermissions(
                    this,
                    App.getInstance().getString(R.string.permission_storage),
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            startAd()
                        }
                    }, "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            }
        }
    }

    /**
     * Converts milliseconds to seconds for ffmpeg: cropStart 1500 and cropEnd 4000 give -ss 1.5 -t
     * 2.5. -vn drops any video stream, and the output is a new MP3 in the app's music folder. The
     * subscriber is kept so that onDestroy can dispose it.
     */
    private fun extractAudio() {
        showLoading("提取中")

        val out =
            App.getInstance().getMusicPath() + "/" + MediaFileUtils.createFileName() + ".mp3"

        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(mediaModel.path)
        commandList.append("-ss")
        commandList.append((cropStart / 1000.0).toString()) //开始时间，单位秒
        commandList.append("-t")
        commandList.append(((cropEnd - cropStart) / 1000.0).toString())   //时长，单位秒
        commandList.append("-vn")
        commandList.append("-acodec")
        commandList.append("mp3")
        commandList.append(out)
        ffmpegSubscriber = object : RxFFmpegSubscriber() {

            // Registers the new file with the media store so other apps can see it, then closes
            // the screen.
            override fun onFinish() {
                hideLoading()
                MediaStoreHelper.refreshMedia(mContext, out)
                Toast.makeText(
                    this@AudioActivity,
                    "已保存", Toast.LENGTH_SHORT
                ).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Audio-progress: $progress")
            }

            override fun onCancel() {
                println("Audio-onCancel")
            }

            // On failure the loading indicator is hidden and the screen stays open, so the user
            // can retry.
            override fun onError(message: String) {
                hideLoading()
                showErrorTip(findViewById<QMUITopBarLayout>(id.topBar), "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .subscribeWith(ffmpegSubscriber)
    }

    /**
     * The timerRunning guard stops a second periodic task from being scheduled on repeated play
     * presses. Ticks start immediately, then repeat every 50 ms.
     */
    private fun startProgressTimer() {
        if (timerRunning) {
            return
        }
        timerRunning = true

        executor!!.scheduleAtFixedRate(object : Runnable {
            override fun run() {
                progressHandler.sendEmptyMessage(0)
            }
        }, 0, 50, TimeUnit.MILLISECONDS)

    }

    /**
     * Does nothing if no timer runs. Pending ticks are removed, and shutdown cancels the periodic
     * task. A shut-down pool accepts no new tasks, so the finally block creates a fresh pool for
     * the next start, unless release is true.
     */
    private fun stopProgressTimer(release: Boolean) {
        if (!timerRunning) {
            return
        }
        timerRunning = false
        progressHandler.removeMessages(0)
        try {
            if (executor != null) {
                executor!!.shutdown()
                executor = null
            }

            if (release) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (!release) {
                executor = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_audio

    /**
     * If the "Model" extra is missing, the activity finishes before preparePlayer can read the
     * uninitialized mediaModel.
     */
    override fun initViews() {
        findViewById<QMUITopBarLayout>(id.topBar).setTitle("音频提取")
        findViewById<QMUITopBarLayout>(id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }

        val model = intent.getParcelableExtra<MediaModel>("Model")
        if (model != null) {
            mediaModel = model
        } else {
            finish()
            return
        }
        preparePlayer()

        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                false
            )
        } //禁止手机侧滑回退

        findViewById<CropView>(id.crop_view).setCropMusicResource(R.mipmap.ic_crop_video)
        // Deferred with post so the refresh runs once the view has been attached and laid out.
        findViewById<CropView>(id.crop_view).post { findViewById<CropView>(id.crop_view).refreshView() }

        // Registered during initViews, before the activity is started, as the Activity Result API
        // requires. Only the first picked item is used. Picking the same path again keeps the
        // current player and range.
        val launcher =
            registerForActivityResult(PickerMediaContract()) { result: PickerResult ->
                if (result.isSuccess()) {
                    val model = result.getMediaList()[0]
                    if (mediaModel.path != model.path) {
                        mediaModel = model
                        prepared = false
                        preparePlayer()
                    }
                }
            }

        findViewById<LinearLayout>(id.ll_pick).setOnClickListener {
            val options = PickerOptions()
            // This picker is limited to videos, whose audio track is what gets extracted.
            options.video()
            launcher.launch(options)
        }
        showAdBanners(findViewById<FrameLayout>(id.bannerViewContainer), findViewById<ViewGroup>(R.id.bannerView2))
    }

    /**
     * Posting lets the ad-close callback return before loading and extraction begin.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUITopBarLayout>(id.topBar).post {
            extractAudio()
        }

    }

    /**
     * Passing true keeps stopProgressTimer from creating a new pool. The FFmpeg subscription is
     * disposed so its callbacks cannot reach the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressTimer(true)
        ffmpegSubscriber?.dispose()
        player.release()
    }

    /**
     * The position is saved only if the player was playing. Otherwise savedPosition keeps its
     * earlier value, which starts at 0.
     */
    override fun onPause() {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(id.qib_play).setImageResource(R.mipmap.ic_play)
            savedPosition = player.currentPosition
            player.pause()
            stopProgressTimer(false)
        }
        super.onPause()
    }

    /**
     * Restores the position saved in onPause; playback itself is not resumed.
     */
    override fun onResume() {
        super.onResume()
        player.seekTo(savedPosition)
    }

    /**
     * Called by CropView with times in milliseconds. The player moves only when the start changes.
     * The seek-bar max becomes the range length to match the relative progress, so start 2000 and
     * end 9000 give max 7000.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        if (cropStart != startTime) {
            cropStart = startTime
            player.seekTo(startTime)
        }
        if (cropEnd != endTime) cropEnd = endTime
        findViewById<TextView>(id.tv_time2).text =
            MediaStoreHelper.formatTime(cropEnd - cropStart)
        findViewById<TextView>(id.tv_crop).text =
            "已选：${findViewById<TextView>(id.tv_time2).text}"
        findViewById<TextView>(id.tv_play).text =
            "播放：" + MediaStoreHelper.formatTime(cropStart)
        findViewById<SeekBar>(id.sb_music).max = cropEnd - cropStart
    }

    companion object {
        /**
         * 打开音频提取
         */
        fun start(context: Context?, mediaModel: MediaModel) {
            // Stores the model under "Model", the key initViews reads back. A null context
            // launches nothing.
            context?.startActivity<AudioActivity>("Model" to mediaModel)
        }
    }
}
