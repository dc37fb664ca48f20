/*
 * Lets the user pick an audio file, choose a time range on a CropView, set whole-second fade-in
 * and fade-out lengths, preview the range with a MediaPlayer and export the result with an FFmpeg
 * command. The CropView reports range changes through onUpdateTime, which moves startTime and
 * endTime, rescales the seek bar and resets both fade lengths. A scheduled task on a worker thread
 * fires every 50 ms and messages a main-thread Handler, which mirrors playback into the seek bar
 * and stops the preview at endTime. Saving first checks the inputs, then asks for storage
 * permission and calls startAd; the FFmpeg job itself runs from onAdClosed.
 */
package com.qualador.yyxcemf.adde.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.Window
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
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import org.jetbrains.anko.startActivity

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Seek bar progress is kept relative to startTime, so progress 0 stands for player position
 * startTime and the bar's max is the length of the selected range.
 */
@SuppressLint("SetTextI18n")
class FadeActivity : AdActivity(), CropView.Listener {
    /**
     * Set in initViews from the launching intent and replaced when the picker returns a different
     * path; initPlayer and saveTrimmedAudio both read it.
     */
    private lateinit var mMediaModel: MediaModel

    /**
     * Guards the prepared listener so the duration-based UI setup runs once per loaded file; it is
     * cleared before initPlayer when a new file is picked.
     */
    private var isPrepared = false
    /**
     * True while the user drags the seek bar; the progress handler skips its updates then, so it
     * does not move the thumb under the user's finger.
     */
    private var isSeeking = false
    /**
     * Player position stored in onPause and restored in onResume; it stays 0 until the first pause
     * that happens during playback.
     */
    private var savedPosition = 0

    /**
     * Bounds of the selected range, in the same units as player.duration; startTime starts at 0
     * and endTime is set to the full duration once the file is prepared.
     */
    private var startTime = 0
    private var endTime = 0
    /**
     * Keeps startProgressTimer from scheduling a second 50 ms task while one is already running.
     */
    private var timerRunning = false
    /**
     * Upper bound for each fade length, in whole seconds: a third of the selected range, rounded
     * down.
     */
    private var maxSeconds = 0
    private var fadeInSeconds = 0
    private var fadeOutSeconds = 0

    /**
     * After each stop that is not final, this is replaced by a fresh executor, because a shut-down
     * executor rejects new tasks.
     */
    private var scheduler: ScheduledThreadPoolExecutor? = ScheduledThreadPoolExecutor(2)
    private val player = MediaPlayer()
    /**
     * Kept so that onDestroy can dispose a running FFmpeg job.
     */
    private var subscriber: RxFFmpegSubscriber? = null
    override fun getLayoutId() = R.layout.activity_fade

    override fun initViews() {
        findViewById<QMUITopBarLayout>(id.topBar).setTitle("淡入淡出")
        findViewById<QMUITopBarLayout>(id.topBar)
            .addLeftBackImageButton().setOnClickListener { finish() }
        val contentView =
            findViewById<View>(Window.ID_ANDROID_CONTENT) as? ViewGroup
        // Turns off the swipe-back gesture when the window content is wrapped in a
        // SwipeBackLayout.
        if (contentView?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(Window.ID_ANDROID_CONTENT) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }
        // The launcher stores the model under the "Model" key; if it is missing, the screen closes
        // without setting anything up.
        val mediaModel = intent.getParcelableExtra<MediaModel>("Model")
        if (mediaModel == null) finish()
        else {
            mMediaModel = mediaModel
            initPlayer()
            setupClickListeners()
            // Posted so the crop view refreshes after it has been laid out.
            findViewById<CropView>(id.cropView).post {
                findViewById<CropView>(id.cropView).refreshView()
            }
            showAdBanners(
                findViewById<FrameLayout>(id.container1),
                findViewById<ViewGroup>(R.id.bannerView2)
            )
        }
    }


    /**
     * Saving runs here, after the ad flow that the save button starts; posting to the top bar
     * defers it to a later pass of the main thread.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUITopBarLayout>(id.topBar).post {
            saveTrimmedAudio()
        }
    }

    private fun setupClickListeners() {
        // Registered during initViews, before the activity reaches the started state, as the
        // Activity Result API requires.
        val pickMedia =
            registerForActivityResult(PickerMediaContract()) { result ->
                if (result.isSuccess) {
                    // Only the first picked item is used; picking the same path again keeps the
                    // current player and range.
                    val pickerModel = result.mediaList[0]

                    if (!mMediaModel.path.equals(pickerModel.path)) {
                        mMediaModel = pickerModel
                        isPrepared = false
                        initPlayer()
                    }
                }
            }

        findViewById<LinearLayout>(id.addSong).setOnClickListener(
            PickerClickListener(pickMedia)
        )

        // Both reduce buttons start disabled because both fades start at 0. Each add button
        // disables itself on reaching maxSeconds and each reduce button at 0, so a fade length
        // stays within 0..maxSeconds.
        findViewById<QMUIAlphaImageButton>(id.qib_reduce_in).isEnabled = false
        findViewById<QMUIAlphaImageButton>(id.qib_reduce_in).setOnClickListener {
            fadeInSeconds--
            findViewById<TextView>(id.tv_time_in_v).text = "$fadeInSeconds" + "秒"
            findViewById<QMUIAlphaImageButton>(id.qib_add_in).isEnabled = true
            if (fadeInSeconds == 0)
                findViewById<QMUIAlphaImageButton>(id.qib_reduce_in).isEnabled = false
        }
        findViewById<QMUIAlphaImageButton>(id.qib_add_in).setOnClickListener {
            fadeInSeconds++
            findViewById<TextView>(id.tv_time_in_v).text = "$fadeInSeconds" + "秒"
            findViewById<QMUIAlphaImageButton>(id.qib_reduce_in).isEnabled = true
            if (fadeInSeconds == maxSeconds)
                findViewById<QMUIAlphaImageButton>(id.qib_add_in).isEnabled = false
        }

        findViewById<QMUIAlphaImageButton>(id.qib_reduce_out).isEnabled = false
        findViewById<QMUIAlphaImageButton>(id.qib_reduce_out).setOnClickListener {
            fadeOutSeconds--
            findViewById<TextView>(id.tv_time_out_v).text = "$fadeOutSeconds" + "秒"
            findViewById<QMUIAlphaImageButton>(id.qib_add_out).isEnabled = true
            if (fadeOutSeconds == 0)
                findViewById<QMUIAlphaImageButton>(id.qib_reduce_out).isEnabled = false
        }
        findViewById<QMUIAlphaImageButton>(id.qib_add_out).setOnClickListener {
            fadeOutSeconds++
            findViewById<TextView>(id.tv_time_out_v).text = "$fadeOutSeconds" + "秒"
            findViewById<QMUIAlphaImageButton>(id.qib_reduce_out).isEnabled = true
            if (fadeOutSeconds == maxSeconds)
                findViewById<QMUIAlphaImageButton>(id.qib_add_out).isEnabled = false
        }
    }

    /**
     * Resetting returns the player to its idle state so a new data source can be set on the same
     * instance; prepare() is synchronous and blocks until the file is ready.
     */
    private fun initPlayer() {
        player.reset()
        player.setDataSource(mMediaModel.path)
        player.isLooping=false
        player.prepare()
        player.setOnPreparedListener {
            if (!isPrepared) {
                val duration = MediaStoreHelper.formatTime(player.duration)
                findViewById<TextView>(id.tv_crop).text = "已选：$duration"
                findViewById<TextView>(id.tv_play).text = "播放：00:00:00"
                findViewById<TextView>(id.tv_all).text = "全部：$duration"
                findViewById<TextView>(id.tv_time1).text = "00:00:00"
                findViewById<TextView>(id.tv_time2).text = duration

                findViewById<SeekBar>(id.sb_music).max = player.duration
                findViewById<SeekBar>(id.sb_music).progress = 0
                findViewById<CropView>(id.cropView).setListener(player.duration, this)

                endTime = player.duration
                isPrepared = true
                // Example: a 10000 ms file gives 10000 / 3000 = 3, so each fade can reach 3 s, and
                // both together at most 6 of the 10 seconds.
                maxSeconds = player.duration / 3000
            }
        }
        player.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(id.playButton).setImageResource(
                R.mipmap.ic_play
            )
        }
        findViewById<TextView>(id.tv_title).text = mMediaModel.name
        // Toggles playback and the progress timer together; pausing passes false so the executor
        // is recreated and can be used again.
        findViewById<QMUIAlphaImageButton>(id.playButton).setOnClickListener {
            if (player.isPlaying) {
                findViewById<QMUIAlphaImageButton>(id.playButton).setImageResource(
                    R.mipmap.ic_play
                )
                player.pause()
                stopProgressTimer(false)
            } else {
                findViewById<QMUIAlphaImageButton>(id.playButton).setImageResource(
                    R.mipmap.ic_pause
                )
                player.start()
                startProgressTimer()
            }
        }
        findViewById<SeekBar>(id.sb_music).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    findViewById<TextView>(id.tv_time1).text =
                        MediaStoreHelper.formatTime(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    isSeeking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    isSeeking = false
                    // Progress is relative to the range start, so startTime is added back to get
                    // the player position.
                    player.seekTo(findViewById<SeekBar>(id.sb_music).progress + startTime)
                }
            })
        findViewById<QMUIAlphaImageButton>(id.saveButton).setOnClickListener {
            // Saving is refused when there is no fade, which also keeps the -af filter built in
            // saveTrimmedAudio from being empty. It is also refused when the range is shorter than
            // 1000 ms.
            if (fadeInSeconds == 0 && fadeOutSeconds == 0) {
                showNormalTip(findViewById(id.topBar), "未改变，无需保存")
            } else if (endTime - startTime < 1000) {
                //裁剪时常最短1秒钟
                showNormalTip(findViewById(id.topBar), "裁剪时长最短1秒钟")
            } else {
                PermissionHelper.requestPermissions(
                    this,
                    App.getInstance().getString(R.string.permission_storage),
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            // This only starts the ad; the export itself happens in onAdClosed.
                            startAd()
                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
    }


    private fun saveTrimmedAudio() {
        showLoading("保存中")
        // The output is an .mp3 with a generated name in the app's music directory.
        val out = "${App.getInstance().getMusicPath()}/${MediaFileUtils.createFileName()}.mp3"

        val commandList = RxFFmpegCommandList()
        // Because -ss and -t come before -i, they seek the input and limit how much of it is read,
        // so the output holds only the selected range. Example: startTime 2000 and endTime 12000
        // give -ss 2.0 -t 10.0.
        commandList.append("-ss")
        commandList.append((startTime / 1000.0).toString())
        val timeSeconds = (endTime - startTime) / 1000.0
        commandList.append("-t")
        commandList.append(timeSeconds.toString())
        commandList.append("-i")
        commandList.append(mMediaModel.path)

        // Disabled fades are dropped by takeIf and listOfNotNull. With the 10 s range above, a 2 s
        // fade-in and a 3 s fade-out, the filter becomes
        // afade=t=in:ss=0:d=2,afade=t=out:st=7.0:d=3.
        commandList.append("-af")
        // fade in from the clip start, fade out so that it ends with the clip
        commandList.append(listOfNotNull("afade=t=in:ss=0:d=$fadeInSeconds".takeIf { fadeInSeconds > 0 },
            "afade=t=out:st=${timeSeconds - fadeOutSeconds}:d=$fadeOutSeconds".takeIf { fadeOutSeconds > 0 }).joinToString(","))

        commandList.append(out)
        subscriber = object : RxFFmpegSubscriber() {
            // Refreshes the media store so the new file is listed, then closes the screen.
            override fun onFinish() {
                hideLoading()
                MediaStoreHelper.refreshMedia(mContext, out)
                val toast = Toast.makeText(this@FadeActivity, "已保存", Toast.LENGTH_SHORT)
                toast.show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Speed-Change-Tone-progress: $progress")
            }

            // Only hides the loading view and shows a tip; the screen stays open, so the user can
            // change the settings and save again.
            override fun onError(message: String?) {
                hideLoading()
                showNormalTip(
                    findViewById(id.topBar),
                    "音频有误或已被处理过！"
                )
            }

            override fun onCancel() {
                println("Speed-Change-Tone-onCancel")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build()).subscribe(subscriber)
    }

    /**
     * Runs on the main looper because it touches views; the executor thread only sends it empty
     * messages with what 0.
     */
    private val progressHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (isSeeking) return
            val currentPosition = player.currentPosition
            // Reaching endTime, or playback having stopped, ends the preview: the player pauses
            // and rewinds to startTime, the timer stops and the UI returns to the range start.
            if (player.isPlaying && currentPosition < endTime) {
                findViewById<TextView>(id.tv_play).text =
                    "播放：" + MediaStoreHelper.formatTime(currentPosition)
                findViewById<SeekBar>(id.sb_music).progress = currentPosition - startTime
            } else {
                if (player.isPlaying) player.pause()
                player.seekTo(startTime)
                stopProgressTimer(false)
                findViewById<QMUIAlphaImageButton>(id.playButton).setImageResource(
                    R.mipmap.ic_play
                )
                findViewById<TextView>(id.tv_play).text =
                    "播放：" + MediaStoreHelper.formatTime(startTime)
                findViewById<SeekBar>(id.sb_music).progress = 0
            }
        }
    }

    private fun startProgressTimer() {
        if (!timerRunning) {
            timerRunning = true
            // With an initial delay of 0 and a period of 50 ms, the UI updates about 20 times a
            // second.
            scheduler!!.scheduleAtFixedRate({
                progressHandler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    private fun stopProgressTimer(destroy: Boolean) {
        if (timerRunning) {
            timerRunning = false
            // Drops ticks already queued so they cannot update views after the stop.
            progressHandler.removeMessages(0)
            try {
                scheduler?.let {
                    it.shutdown()
                    scheduler = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // When destroy is false, a new executor replaces the shut-down one so
                // startProgressTimer can schedule again; during onDestroy none is created.
                if (!destroy) scheduler = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer and any queued ticks are cleared before the player is released, because the
        // handler reads the player.
        stopProgressTimer(true)
        subscriber?.dispose()
        player.release()
    }

    override fun onPause() {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(id.playButton).setImageResource(
                R.mipmap.ic_play
            )
            // The position is saved only while playing, and onResume restores it.
            savedPosition = player.currentPosition
            player.pause()
            stopProgressTimer(false)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player.seekTo(savedPosition)
    }

    /**
     * CropView callback with the new range, in the same units as player.duration. The player seeks
     * only when the start has moved, so dragging just the end keeps the playback position. Both
     * fades reset to 0 because maxSeconds changes; for example, start 1500 and end 8000 give 6500
     * / 3000 = 2.
     */
    override fun onUpdateTime(start: Int, end: Int) {
        if (startTime != start) {
            startTime = start
            player.seekTo(startTime)
        }

        if (endTime != end) endTime = end
        findViewById<TextView>(id.tv_time2).text =
            MediaStoreHelper.formatTime(endTime - startTime)
        findViewById<TextView>(id.tv_crop).text =
            "已选：" + findViewById<TextView>(id.tv_time2).text
        findViewById<TextView>(id.tv_play).text =
            "播放：" + MediaStoreHelper.formatTime(startTime)
        findViewById<SeekBar>(id.sb_music).max = endTime - startTime
        maxSeconds = (end - start) / 3000
        fadeInSeconds = 0
        fadeOutSeconds = 0
        findViewById<TextView>(id.tv_time_in_v).text = "$fadeInSeconds" + "秒"
        findViewById<TextView>(id.tv_time_out_v).text = "$fadeOutSeconds" + "秒"
        findViewById<QMUIAlphaImageButton>(id.qib_reduce_in).isEnabled = false
        findViewById<QMUIAlphaImageButton>(id.qib_reduce_out).isEnabled = false
        findViewById<QMUIAlphaImageButton>(id.qib_add_in).isEnabled = true
        findViewById<QMUIAlphaImageButton>(id.qib_add_out).isEnabled = true
    }

    companion object Launcher {
        fun start(context: Context?, model: MediaModel) {
            // Passes the model under the "Model" key that initViews reads; nothing is started when
            // the context is null.
            context?.startActivity<FadeActivity>("Model" to model)
        }
    }
}
