/*
 * Lets the user pick an audio file, play a chosen section of it, and save a copy of that section
 * with changed speed and/or pitch through FFmpeg. CropView reports the section bounds through
 * onUpdateTime, which moves cropStart and cropEnd; during playback a scheduled executor sends
 * ticks to a main-thread handler that moves the seek bar and rewinds at cropEnd. Saving runs in
 * this order: btCut checks the input, storage permission is requested, an ad is started, and
 * onAdClosed then launches the processing. Pitch runs first when toneLevel is set, and its output
 * is handed to changeSpeed when a speed option is also chosen.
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
import android.widget.SeekBar
import android.widget.Toast

import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.view.CropView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlinx.android.synthetic.main.activity_speed.*

import org.jetbrains.anko.startActivity

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class SpeedActivity : AdActivity(), CropView.Listener {
    /**
     * Lets the prepared listener set up the UI once per file; it is reset to false whenever a
     * different file is picked.
     */
    private var prepared = false
    private lateinit var mediaModel: MediaModel
    private val player = MediaPlayer()
    /**
     * Position saved in onPause and sought to in onResume; it stays at its last value if nothing
     * was playing when paused.
     */
    private var resumePosition = 0
    /**
     * Crop bounds are milliseconds in the source file; seek bar progress is measured from
     * cropStart, not from zero.
     */
    private var cropStart = 0
    private var cropEnd = 0
    // index 0 keeps the original speed
    private val speedOptions = arrayListOf(0, 0.5f, 0.75f, 1.5f, 2f)

    /**
     * Index into speedOptions; the enable flags on the speed buttons keep it within
     * 0..speedOptions.size - 1.
     */
    private var speedIndex = 0
    /**
     * Pitch shift in semitones, kept within -10..10 by the tone buttons and used as n in 2^(n/12)
     * in changeTone.
     */
    private var toneLevel = 0

    /**
     * A shut-down executor cannot be rescheduled, so stopProgressTimer swaps in a new one after
     * each stop.
     */
    private var progressTimer: ScheduledThreadPoolExecutor? = ScheduledThreadPoolExecutor(2)
    /**
     * Stops startProgressTimer from scheduling a second repeating task while one is running.
     */
    private var timing = false

    /**
     * Holds the running FFmpeg job so onDestroy can dispose it.
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null

    /**
     * Gets a message with what 0 every 50 ms while the timer runs. Ticks are ignored while the
     * user drags the seek bar, so the thumb is not moved under their finger.
     */
    private val progressHandler = @SuppressLint("HandlerLeak")

    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (seeking) {
                return
            }
            val currentPos = player.currentPosition
            // Past cropEnd, or once the player has stopped, playback is rewound to cropStart and
            // the timer and UI are reset.
            if (player.isPlaying && currentPos < cropEnd) {
                tv_play.text = "播放：${MediaStoreHelper.formatTime(currentPos)}"
                // Progress is relative to the crop: with cropStart 5000 and position 7300,
                // progress is 2300.
                sb_music.progress = currentPos - cropStart
            } else {
                if (player.isPlaying) {
                    player.pause()
                }
                player.seekTo(cropStart)
                stopProgressTimer(false)
                iBPlay.setImageResource(R.mipmap.ic_play)
                tv_play.text = "播放：${MediaStoreHelper.formatTime(cropStart)}"
                sb_music.progress = 0
            }
        }
    }
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    private var seeking = false

    private fun setupListeners() {
        // Registered from initView through setupListeners, because activity result launchers must
        // be registered before the activity is started.
        val launcher =
            registerForActivityResult(PickerMediaContract()) { result ->
                if (result.isSuccess) {
                    val model = result.mediaList[0]
                    // Picking the same path again changes nothing; a new path clears prepared and
                    // reloads the player.
                    if (mediaModel.path != model.path) {
                        mediaModel = model
                        prepared = false
                        setupPlayer()
                    }
                }
            }
        selAudio.setOnClickListener(SpeedPickListener(launcher))
        // Lowering stops at index 0, which keeps the original speed, so Cut only counts a speed
        // change when the index is above 0.
        qib_reduce_speed.setOnClickListener {
            speedIndex--
            tv_speed_v.text = speedOptions[speedIndex].toString()
            qib_add_speed.isEnabled = true
            if (speedIndex == 0) {
                qib_reduce_speed.isEnabled = false
            }
        }
        qib_add_speed.setOnClickListener {
            speedIndex++
            tv_speed_v.text = speedOptions[speedIndex].toString()
            qib_reduce_speed.isEnabled = true
            if (speedIndex == speedOptions.size - 1) {
                qib_add_speed.isEnabled = false
            }
        }

        // The tone buttons disable themselves at the ends of the -10..10 range and re-enable the
        // opposite button.
        qib_reduce_tone.setOnClickListener {
            toneLevel--
            tv_tone_v.text = toneLevel.toString()
            qib_add_tone.isEnabled = true
            if (toneLevel == -10) {
                qib_reduce_tone.isEnabled = false
            }
        }

        qib_add_tone.setOnClickListener {
            toneLevel++
            tv_tone_v.text = toneLevel.toString()
            qib_reduce_tone.isEnabled = true
            if (toneLevel == 10) {
                qib_add_tone.isEnabled = false
            }
        }
    }

    /**
     * Resets and prepares synchronously, then re-attaches listeners, so this can run again each
     * time a new file is picked.
     */
    private fun setupPlayer() {
        player.reset()
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        player.prepare()
        player.setOnPreparedListener {
            if (!prepared) {
                val total = MediaStoreHelper.formatTime(player.duration)
                tv_crop.text = "已选：$total"
                tv_play.text = "播放：00:00:00"
                tv_all.text = "全部：$total"
                tv_time1.text = "00:00:00"
                tv_time2.text = total
                // The seek bar first covers the whole duration; onUpdateTime later narrows it to
                // the crop length.
                sb_music.max = player.duration
                sb_music.progress = 0
                cropView.setListener(player.duration, this@SpeedActivity)
                cropEnd = player.duration
                prepared = true
            }
        }
        player.setOnCompletionListener {
            iBPlay.setImageResource(R.mipmap.ic_play)
        }
        tv_title.text = mediaModel.name
        iBPlay.setOnClickListener {
            if (player.isPlaying) {
                iBPlay.setImageResource(R.mipmap.ic_play)
                player.pause()
                stopProgressTimer(false)
            } else {
                iBPlay.setImageResource(R.mipmap.ic_pause)
                player.start()
                startProgressTimer()
            }
        }
        sb_music.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_time1.text = MediaStoreHelper.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            // Converts relative progress back to an absolute position, e.g. progress 1200 with
            // cropStart 3000 seeks to 4200.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                player.seekTo(sb_music.progress + cropStart)
            }
        })
        btCut.setOnClickListener {
            // Processing needs a pitch or speed change and a section of at least 1000 ms; the
            // FFmpeg work itself is only started from onAdClosed.
            if (toneLevel != 0 || speedIndex != 0) {
                if (cropEnd - cropStart < 1000) {
                    showNormalTip(topbar,"裁剪时长最短1秒钟")
                } else {
                    PermissionHelper.requestPermissions(this,App.getInstance().getString(R.string.permission_storage),
                        object :PermissionHelper.PermissionCallback {
                            override fun onGranted() {
                                startAd()
                            }
                        },"android.permission.WRITE_EXTERNAL_STORAGE")
                }
            } else {
                showNormalTip(topbar,"未改变，无需保存")
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_speed

    override fun initView() {
        topbar.setTitle("变速")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        // The swipe-back gesture is turned off when the content root is a SwipeBackLayout.
        if((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout){
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        // Without a "Model" extra there is nothing to edit, so the screen closes.
        val model = intent.getParcelableExtra<MediaModel>("Model")
        if (model != null) {
            mediaModel = model
            setupPlayer()
            setupListeners()
            // Posted so the crop view refreshes after it has been laid out.
            cropView.post { cropView.refreshView() }

            showAdBanners(ad_layout,findViewById<ViewGroup>(R.id.bannerView2))
        } else {
            finish()
        }
    }

    /**
     * Only an actively playing player is paused and has its position saved.
     */
    override fun onPause() {
        if (player.isPlaying) {
            iBPlay.setImageResource(R.mipmap.ic_play)
            resumePosition = player.currentPosition
            player.pause()
            stopProgressTimer(false)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player.seekTo(resumePosition)
    }

    /**
     * Fixed-rate ticks every 50 ms with no initial delay; the handler does the UI work on the main
     * thread.
     */
    private fun startProgressTimer() {
        if (!timing) {
            timing = true
            progressTimer!!.scheduleAtFixedRate({
                progressHandler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Shuts the executor down and clears it; unless exit is true it installs a fresh one so play
     * can restart the timer. From onDestroy, exit leaves progressTimer null. If anything other
     * than an Exception is thrown, a new executor is still created when not exiting before it is
     * rethrown.
     */
    private fun stopProgressTimer(exit: Boolean) {
        if (timing) {
            timing = false
            progressHandler.removeMessages(0)
            try {
                try {
                    progressTimer?.apply {
                        shutdown()
                        progressTimer = null
                    }
                    if (exit) {
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (exit) {
                        return
                    }
                }
                progressTimer = ScheduledThreadPoolExecutor(2)
            } catch (e: Throwable) {
                if (!exit) {
                    progressTimer = ScheduledThreadPoolExecutor(2)
                }
                throw e
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopProgressTimer(true)
        ffmpegSubscriber?.dispose()
        player.release()
    }

    /**
     * CropView callback. Only a moved start seeks the player; e.g. start 2000 and end 9500 give a
     * 7500 ms seek bar and displayed length.
     */
    override fun onUpdateTime(start: Int, end: Int) {
        if (cropStart != start) {
            cropStart = start
            player.seekTo(cropStart)
        }
        if (cropEnd != end) {
            cropEnd = end
        }
        tv_time2.text = MediaStoreHelper.formatTime(cropEnd - cropStart)
        tv_crop.text = "已选：${tv_time2.text}"
        tv_play.text = "播放：${MediaStoreHelper.formatTime(cropStart)}"
        sb_music.max = cropEnd - cropStart
    }

    /**
     * When no speed change follows, the output goes straight to the music folder; otherwise it
     * goes to the temp folder for changeSpeed.
     */
    private fun changeTone() {
        showLoading("正在变调处理...")
        val app = App.getInstance()
        val mp3Path = if (speedIndex == 0) app.getMusicPath() else app.getTempPath()
        val path = "$mp3Path/${MediaFileUtils.createFileName()}.mp3"
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
        cmdList.append(mediaModel.path)
        cmdList.append("-ss")
        // -ss and -t come after -i here, so the trim is applied while decoding; cropStart 2500
        // becomes "2.5".
        cmdList.append("${cropStart / 1000.0}")
        cmdList.append("-t")
        cmdList.append("${(cropEnd - cropStart) / 1000.0}")
        cmdList.append("-filter_complex")
        // asetrate scales the rate by 2^(toneLevel/12) and atempo by its inverse; toneLevel 3
        // gives factors of about 1.189 and 0.841.
        cmdList.append("aresample=48000,asetrate=48000*2^($toneLevel/12),atempo=1/2^($toneLevel/12)")
        cmdList.append(path)
        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // With the original speed this file is the result; otherwise the trimmed,
                // pitch-shifted file is passed on for the speed step.
                if (speedIndex == 0) {
                    MediaStoreHelper.refreshMedia(
                        mContext,
                        path
                    )
                    Toast.makeText(this@SpeedActivity,"已保存",Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    changeSpeed(path)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Speed-Change-Tone-progress: $progress")
            }

            override fun onCancel() {
                println("Speed-Change-Tone-onCancel")
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topbar,"音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmdList.build()).subscribeWith(ffmpegSubscriber)
    }

    /**
     * With no input file it trims the source with -ss/-t placed before -i. A file from changeTone
     * is already trimmed, so it is used whole.
     */
    private fun changeSpeed(music: String?) {
        showLoading("正在变速处理...")
        val app = App.getInstance()
        val path = app.getMusicPath() + "/${MediaFileUtils.createFileName()}.mp3"
        val cmdList = RxFFmpegCommandList()
        if (music.isNullOrEmpty()) {
            cmdList.append("-ss").append("${cropStart / 1000.0}").append("-t").append("${(cropEnd - cropStart) / 1000.0}")
        }
        cmdList.append("-i")
        if (music.isNullOrEmpty()) {
            cmdList.append(mediaModel.path)
        } else {
            cmdList.append(music)
        }
        cmdList.append("-filter_complex")
        // speedIndex is never 0 on this path, because Cut requires a change and a zero toneLevel
        // routes here; index 2 gives atempo=0.75.
        cmdList.append("atempo=${speedOptions[speedIndex]}")

        cmdList.append(path)
        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // Removes the intermediate file written by changeTone before the result is
                // registered with the media store.
                MediaFileUtils.deleteFile(music)
                MediaStoreHelper.refreshMedia(mContext, path)
                Toast.makeText(this@SpeedActivity,"已保存",Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Speed-progress: $progress")
            }

            override fun onCancel() {
                println("Speed-onCancel")
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topbar,"音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmdList.build()).subscribeWith(ffmpegSubscriber)
    }

    /**
     * Posted to the top bar so processing starts after the ad has closed; a zero tone skips the
     * pitch pass.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        topbar.post {
            if (toneLevel == 0) {
                changeSpeed(null)
            } else {
                changeTone()
            }
        }
    }

    companion object {
        /**
         * Does nothing for a null context; the model travels under the "Model" key that initView
         * reads.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.apply {
                startActivity<SpeedActivity>("Model" to model)
            }
        }
    }
}
