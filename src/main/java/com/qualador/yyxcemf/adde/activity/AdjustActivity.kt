/*
 * Trims an audio file to a chosen start and end, previews that range with a MediaPlayer, and lets
 * the user pick an output sample rate and bitrate before running FFmpeg to write a new mp3. The
 * MediaModel arrives under the "Model" extra, preparePlayer loads it, and CropView reports the
 * selected range through onUpdateTime into cropStartMs and cropEndMs. While playing, a background
 * executor posts 50 ms ticks to a main-thread Handler that moves the seek bar and stops at
 * cropEndMs. The next button asks for storage permission and calls startAd; the clip itself only
 * starts from onAdClosed.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qualador.yyxcemf.adde.App
import com.zuoye.jinglin.luoxue.R.id
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.adapter.AdjustAdapter
import com.qualador.yyxcemf.adde.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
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

@SuppressLint("SetTextI18n")
class AdjustActivity : AdActivity(), CropView.Listener {
    /**
     * Two-thread executor that drives progress ticks; it is replaced after every stop because a
     * shut-down executor accepts no new tasks, and it stays null after destroy.
     */
    private var scheduler: ScheduledThreadPoolExecutor? = ScheduledThreadPoolExecutor(2)
    /**
     * Guards startProgressUpdates so at most one fixed-rate task is scheduled at a time.
     */
    private var timerRunning = false
    /**
     * True while the user drags the seek bar, so ticks do not overwrite the thumb position
     * mid-drag.
     */
    private var seeking = false
    private var sampleRateDialog: BottomSheetDialog? = null
    private var bitrateDialog: BottomSheetDialog? = null
    /**
     * Selected range in milliseconds; cropEndMs starts as the full duration once the player is
     * prepared, and CropView updates both through onUpdateTime.
     */
    private var cropStartMs = 0
    private var cropEndMs = 0
    private var conversionSubscriber: RxFFmpegSubscriber? = null
    private lateinit var mediaModel: MediaModel
    private var prepared = false
    /**
     * Position saved in onPause only when playback was running; onResume seeks here, so it is 0 if
     * the user never paused while playing.
     */
    private var pausedPosition = 0
    private val mediaPlayer = MediaPlayer()
    /**
     * Runs on the main looper so the scheduler thread's ticks can touch views; seek bar progress
     * is an offset from cropStartMs, e.g. start 5000 and position 7500 give progress 2500.
     */
    private val progressHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (seeking) return
            val currentPosition = mediaPlayer.currentPosition
            // Reaching cropEndMs or any non-playing state rewinds to the range start and stops
            // ticking, so preview never runs past the selection.
            if (!mediaPlayer.isPlaying || currentPosition >= cropEndMs) {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
                mediaPlayer.seekTo(cropStartMs)
                stopProgressUpdates(false)
                findViewById<ImageView>(id.play_iv).setImageResource(R.mipmap.ic_play)
                findViewById<TextView>(id.tv_play).text =
                    "播放：" + MediaStoreHelper.formatTime(cropStartMs)
                findViewById<SeekBar>(id.sb_music).progress = 0
            } else {
                findViewById<TextView>(id.tv_play).text =
                    "播放：" + MediaStoreHelper.formatTime(currentPosition)
                findViewById<SeekBar>(id.sb_music).progress = currentPosition - cropStartMs
            }
        }
    }
    /**
     * Indexes into the sample-rate and bitrate lists built in the dialogs; they are restored as
     * the checked item each time a dialog opens.
     */
    private var sampleRateIndex = 1
    private var bitrateIndex = 2

    /**
     * Resets and synchronously prepares the player for mediaModel.path, then wires every control;
     * it is called again when the user picks a different file.
     */
    private fun preparePlayer() {
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()

        mediaPlayer.setOnPreparedListener {
            // The prepared flag makes the full-duration UI setup and CropView registration run
            // once per loaded file; the picker clears it before re-preparing.
            if (!prepared) {
                val timeStr = MediaStoreHelper.formatTime(mediaPlayer.duration)
                findViewById<TextView>(id.tv_crop).text = "已选：$timeStr"
                findViewById<TextView>(id.tv_play).text = "播放：00:00:00"
                findViewById<TextView>(id.tv_all).text = "全部：$timeStr"
                findViewById<TextView>(id.tv_time1).text = "00:00:00"
                findViewById<TextView>(id.tv_time2).text = timeStr
                // The seek bar starts spanning the whole file; onUpdateTime later narrows max to
                // the selected range length.
                findViewById<SeekBar>(id.sb_music).max = mediaPlayer.duration
                findViewById<SeekBar>(id.sb_music).progress = 0
                // Hands CropView the duration and this activity as listener, which is how
                // onUpdateTime gets called.
                findViewById<CropView>(id.cropView).setListener(mediaPlayer.duration, this)
                cropEndMs = mediaPlayer.duration
                prepared = true
            }
        }
        mediaPlayer.setOnCompletionListener {
            findViewById<ImageView>(id.play_iv).setImageResource(R.mipmap.ic_play)
        }
        findViewById<TextView>(id.tv_title).text = mediaModel.name

        // Toggles play and pause; ticking starts with playback and stops with pause, so the seek
        // bar only moves while audio plays.
        findViewById<ImageView>(id.play_iv).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                findViewById<ImageView>(id.play_iv).setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
                stopProgressUpdates(false)
            } else {
                findViewById<ImageView>(id.play_iv).setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                startProgressUpdates()
            }
        }
        findViewById<SeekBar>(id.sb_music)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Progress is the offset inside the range, so tv_time1 shows elapsed time from
                // cropStartMs, not from the file start.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    findViewById<TextView>(id.tv_time1).text =
                        MediaStoreHelper.formatTime(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    seeking = true
                }

                // Converts the relative thumb position back to an absolute seek, e.g. cropStartMs
                // 3000 and progress 1200 seek to 4200.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    seeking = false
                    mediaPlayer.seekTo(
                        cropStartMs + findViewById<SeekBar>(
                            id.sb_music
                        ).progress
                    )
                }
            })
        findViewById<QMUIAlphaTextView>(id.qtv_ar).setOnClickListener {
            showSampleRateDialog()
        }
        findViewById<QMUIAlphaTextView>(id.qtv_ab).setOnClickListener {
            showBitrateDialog()
        }
        findViewById<QMUIAlphaImageButton>(id.topbar_next_ib).setOnClickListener {
            // Ranges shorter than one second are refused, e.g. 2000 to 2800 ms is 800 ms and only
            // shows a tip.
            if (this.cropEndMs - cropStartMs < 1000) {
                showNormalTip(findViewById<QMUITopBarLayout>(id.top_bar), "裁剪时长最短1秒钟")
                return@setOnClickListener
            }
            // Permission success only starts the ad; the FFmpeg job waits for onAdClosed.
            PermissionHelper.requestPermissions(
                this@AdjustActivity,
                App.getInstance().getString(R.string.permission_storage),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        startAd()
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Builds an FFmpeg command of input, -ss start seconds, -t length seconds, -ar rate and -ab
     * bitrate, then writes to a new mp3 in the music folder.
     */
    private fun startClip() {
        showLoading("调整中")
        val filePath = App.getInstance().getMusicPath() + "/" + MediaFileUtils.createFileName() + ".mp3"

        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(mediaModel.path)
        commandList.append("-ss")
        // Milliseconds become fractional seconds, e.g. cropStartMs 1500 and cropEndMs 6500 give
        // "-ss 1.5" and "-t 5.0".
        commandList.append((cropStartMs / 1000.0).toString())
        commandList.append("-t")
        commandList.append(((cropEndMs - cropStartMs) / 1000.0).toString())

        commandList.append("-ar")
        // The sample rate is read from the button's visible text, so that text must stay a bare
        // number like "44100".
        commandList.append(findViewById<QMUIAlphaTextView>(id.qtv_ar).text.toString())
        commandList.append("-ab")
        // Turns a list entry such as "128 kbit/s" into the FFmpeg form "128k".
        commandList.append(
            findViewById<QMUIAlphaTextView>(id.qtv_ab).text.toString()
                .replace(" kbit/s", "k")
        )

        commandList.append(filePath)

        // Kept in a field so onDestroy can dispose a running conversion.
        conversionSubscriber = object : RxFFmpegSubscriber() {
            // On success the new file is registered with the media store and the screen closes.
            override fun onFinish() {
                hideLoading()
                MediaStoreHelper.refreshMedia(mActivity, filePath)
                Toast.makeText(this@AdjustActivity, "已保存", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Adjust-progress: $progress")
            }

            override fun onCancel() {
                println("Adjust-onCancel")
            }

            // On failure the loading view is hidden and a tip shown; the activity stays open so
            // the user can retry.
            override fun onError(message: String) {
                hideLoading()
                showErrorTip(
                    findViewById<QMUITopBarLayout>(id.top_bar),
                    "音频有误或已被处理过！"
                )
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build())
            .subscribe(conversionSubscriber)
    }

    /**
     * The dialog is built once and reused; the adapter is captured by the button closures, so
     * later opens keep the same adapter.
     */
    private fun showBitrateDialog() {
        if (bitrateDialog == null) {
            bitrateDialog = BottomSheetDialog(this, R.style.CustomDialog)
            bitrateDialog!!.setContentView(R.layout.dialog_adjust)
            bitrateDialog!!.findViewById<TextView>(id.tv_title)?.text = "音频比特率"
            val adapter = AdjustAdapter(
                listOf(
                    "16 kbit/s",
                    "32 kbit/s",
                    "64 kbit/s",
                    "96 kbit/s",
                    "128 kbit/s",
                    "160 kbit/s",
                    "192 kbit/s",
                    "256 kbit/s"
                )
            )
            adapter.setOnItemClickListener(BitrateSelectListener(adapter))
            bitrateDialog!!.findViewById<RecyclerView>(id.recycler_adjust)?.layoutManager =
                LinearLayoutManager(this)
            bitrateDialog!!.findViewById<RecyclerView>(id.recycler_adjust)?.adapter = adapter
            bitrateDialog!!.setDismissWithAnimation(true)
            bitrateDialog!!.findViewById<QMUIAlphaImageButton>(id.back_iv)
                ?.setOnClickListener {
                    if (bitrateDialog?.isShowing == true) {
                        bitrateDialog?.cancel()
                    }
                }
            bitrateDialog!!.findViewById<QMUIAlphaImageButton>(id.next_iv)
                ?.setOnClickListener {
                    if (bitrateDialog?.isShowing == true) {
                        bitrateDialog?.cancel()
                        // Only the confirm button commits a choice; back just cancels, and
                        // reopening resets the checked row to bitrateIndex, discarding unconfirmed
                        // picks.
                        bitrateIndex = adapter.getCheckedPosition()
                        findViewById<QMUIAlphaTextView>(id.qtv_ab).text =
                            adapter.getCheckedItem()
                    }
                }
        }
        // setCheckedPosition runs after show so each open reflects the last confirmed index.
        if (bitrateDialog?.isShowing == false) {
            bitrateDialog?.show()
            (bitrateDialog?.findViewById<RecyclerView>(id.recycler_adjust)?.adapter as AdjustAdapter).setCheckedPosition(
                bitrateIndex
            )
        }
    }

    /**
     * Same lazy build, confirm and restore pattern as showBitrateDialog, keyed on sampleRateIndex
     * and the qtv_ar text.
     */
    private fun showSampleRateDialog() {
        if (sampleRateDialog == null) {
            sampleRateDialog = BottomSheetDialog(this, R.style.CustomDialog)
            sampleRateDialog!!.setContentView(R.layout.dialog_adjust)
            sampleRateDialog!!.findViewById<TextView>(id.tv_title)?.text = "音频采样率"
            val adapter = AdjustAdapter(
                listOf(
                    "48000",
                    "44100",
                    "32000",
                    "24000",
                    "22050",
                    "16000",
                    "12000",
                    "8000"
                )
            )
            adapter.setOnItemClickListener(SampleRateSelectListener(adapter))
            sampleRateDialog!!.findViewById<RecyclerView>(id.recycler_adjust)?.layoutManager =
                LinearLayoutManager(this)
            sampleRateDialog!!.findViewById<RecyclerView>(id.recycler_adjust)?.adapter = adapter
            sampleRateDialog!!.setDismissWithAnimation(true)
            sampleRateDialog!!.findViewById<QMUIAlphaImageButton>(id.back_iv)
                ?.setOnClickListener {
                    if (sampleRateDialog?.isShowing == true) {
                        sampleRateDialog?.cancel()
                    }
                }

            sampleRateDialog!!.findViewById<QMUIAlphaImageButton>(id.next_iv)
                ?.setOnClickListener {
                    if (sampleRateDialog?.isShowing == true) {
                        sampleRateDialog?.cancel()
                        sampleRateIndex = adapter.getCheckedPosition()
                        findViewById<QMUIAlphaTextView>(id.qtv_ar).text =
                            adapter.getCheckedItem()
                    }
                }
        }
        if (sampleRateDialog?.isShowing == false) {
            sampleRateDialog?.show()
            (sampleRateDialog?.findViewById<RecyclerView>(id.recycler_adjust)?.adapter as AdjustAdapter).setCheckedPosition(
                sampleRateIndex
            )
        }
    }

    private fun startProgressUpdates() {
        if (!timerRunning) {
            timerRunning = true
            // Ticks start immediately and repeat every 50 ms; each only sends message 0, leaving
            // all view work to progressHandler.
            scheduler!!.scheduleAtFixedRate(object : Runnable {
                override fun run() {
                    progressHandler.sendEmptyMessage(0)
                }
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    // Shuts the current executor down and, unless destroying, replaces it with a fresh one
    private fun stopProgressUpdates(destroy: Boolean) {
        // Does nothing unless a timer is running; removing queued message 0 keeps stale ticks from
        // updating views after the stop.
        if (timerRunning) {
            timerRunning = false
            progressHandler.removeMessages(0)
            try {
                if (scheduler != null) {
                    scheduler!!.shutdown()
                    scheduler = null
                }
                if (destroy) {
                    return
                }
            } catch (e: Exception) {
                // After a normal Exception the non-destroy path falls through and still creates a
                // fresh executor below.
                e.printStackTrace()
                if (destroy) {
                    return
                }
            } catch (th: Throwable) {
                // For other Throwables a fresh executor is made before rethrowing, unless
                // destroying.
                if (!destroy) {
                    scheduler = ScheduledThreadPoolExecutor(2)
                }
                throw th
            }
            scheduler = ScheduledThreadPoolExecutor(2)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_adjust
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(id.top_bar).apply {
            setTitle("铃声制作")
            addLeftBackImageButton().setOnClickListener { finish() }
        }

        // Without a MediaModel there is nothing to edit, so the screen closes before any player
        // setup.
        val parcelableExtra = intent.getParcelableExtra<MediaModel>("Model")
        if (parcelableExtra == null) {
            finish()
            return
        }
        mediaModel = parcelableExtra

        preparePlayer()
        // Swipe-back is turned off only when the content's first child is a SwipeBackLayout.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            (((findViewById<View>(android.R.id.content) as? ViewGroup)
                ?.getChildAt(0) as SwipeBackLayout)).setEnableSwipeBack(false)
        }
        findViewById<CropView>(id.cropView).run {
            // Posted so refreshView runs after CropView has been laid out.
            post { findViewById<CropView>(R.id.cropView).refreshView() }
        }

        val pickerLauncher =
            registerForActivityResult(PickerMediaContract()) { data ->
                if (data.isSuccess) {
                    // Only the first picked item is used, and picking the same path again is
                    // ignored; a new path clears prepared so the full setup reruns.
                    val model = data.mediaList[0]
                    if (mediaModel.path != model.path) {
                        mediaModel = model
                        prepared = false
                        preparePlayer()
                    }
                }
            }
        findViewById<LinearLayout>(id.replace).setOnClickListener(
            PickerLauncherClickListener(pickerLauncher)
        )
        showAdBanners(findViewById<FrameLayout>(id.fl_container), findViewById<ViewGroup>(R.id.bannerView2))
    }

    /**
     * startClip is posted to the top bar so it runs on the main thread after the ad callback
     * returns.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUITopBarLayout>(id.top_bar).run {
            post {
                startClip()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true leaves scheduler null so no new executor outlives the activity, then the
        // conversion and player are released.
        stopProgressUpdates(true)
        conversionSubscriber?.dispose()
        mediaPlayer.release()
    }

    override fun onPause() {
        // Position is saved only if playing; otherwise pausedPosition keeps its previous value.
        if (mediaPlayer.isPlaying) {
            findViewById<ImageView>(id.play_iv).setImageResource(R.mipmap.ic_play)
            pausedPosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
            stopProgressUpdates(false)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(pausedPosition)
    }

    /**
     * Seeks only when the start moves; the seek bar max becomes the range length, e.g. start 2000
     * and end 9000 give max 7000 and tv_time2 showing 7000 ms formatted.
     */
    override fun onUpdateTime(startMs: Int, endMs: Int) {
        if (cropStartMs != startMs) {
            cropStartMs = startMs
            mediaPlayer.seekTo(startMs)
        }
        if (cropEndMs != endMs) {
            cropEndMs = endMs
        }
        findViewById<TextView>(id.tv_time2)?.text =
            MediaStoreHelper.formatTime(cropEndMs - cropStartMs)
        findViewById<TextView>(id.tv_crop)?.text =
            "已选：${findViewById<TextView>(id.tv_time2)?.text}"
        findViewById<TextView>(id.tv_play).text =
            "播放：" + MediaStoreHelper.formatTime(cropStartMs)
        findViewById<SeekBar>(id.sb_music).max = cropEndMs - cropStartMs
    }

    companion object Launcher {
        /**
         * Passes the model under the "Model" key that init reads; a null context starts nothing.
         */
        fun start(context: Context?, mediaModel: MediaModel) {
            context?.startActivity<AdjustActivity>("Model" to mediaModel)
        }
    }
}
