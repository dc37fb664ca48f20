/*
 * Screen that trims one audio file. It plays the MediaModel passed under "Model" with a
 * MediaPlayer, and CropView reports a start and end in milliseconds through onUpdateTime. The seek
 * bar is kept relative to that span, and a Handler task polls playback every 50 ms, jumping back
 * to the start when the end is reached. Saving needs a span of at least one second and storage
 * permission before startAd is called. The clip itself is started only from onAdClosed, which runs
 * ffmpeg through RxFFmpeg and finishes the screen in onFinish.
 */
package com.qualador.yyxcemf.adde.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.view.CropView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import org.jetbrains.anko.startActivity
import java.util.Locale

/**
 * 音乐裁剪
 */
@SuppressLint("SetTextI18n")
class CropActivity : AdActivity(), CropView.Listener {

    private lateinit var mediaModel: MediaModel
    private val mediaPlayer = MediaPlayer()
    /**
     * Crop bounds in milliseconds from the start of the audio; preparePlayer sets them to 0 and
     * the full duration.
     */
    private var cropStartMs = 0
    private var cropEndMs = 0
    /**
     * True while the user drags the seek bar, so updateProgress leaves the thumb alone.
     */
    private var seeking = false
    private var subscriber: RxFFmpegSubscriber? = null
    private lateinit var topBar: QMUITopBarLayout
    private lateinit var cropView: CropView
    private lateinit var playView: ImageView
    private lateinit var playText: TextView
    private lateinit var cropText: TextView
    private lateinit var seekBar: SeekBar
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself only while playing, so it stops on its own after updateProgress pauses the
     * player at the crop end.
     */
    private val progressTask = object : Runnable {
        override fun run() {
            updateProgress()
            if (mediaPlayer.isPlaying) {
                handler.postDelayed(this, 50)
            }
        }
    }

    companion object {
        fun start(context: Context?, model: MediaModel) {
            // The model travels under the "Model" key that initView reads back.
            context?.startActivity<CropActivity>("Model" to model)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_crop

    override fun initView() {
        topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        cropView = findViewById<CropView>(R.id.cropView)!!
        playView = findViewById<ImageView>(R.id.play_iv)!!
        playText = findViewById<TextView>(R.id.tv_play)!!
        cropText = findViewById<TextView>(R.id.tv_crop)!!
        seekBar = findViewById<SeekBar>(R.id.sb_music)!!
        topBar.setTitle("音乐裁剪")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // Without a model there is nothing to play, so the screen closes before preparePlayer
        // touches mediaModel.
        val model = intent.getParcelableExtra<MediaModel>("Model")
        if (model == null) {
            finish()
            return
        }
        mediaModel = model
        // 拖动裁剪滑块时不触发侧滑返回
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        // On failure preparePlayer has already reset the player.
        if (!preparePlayer()) {
            Toast.makeText(this, "音频有误或不存在！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Posted so refreshView runs on a later main-thread pass, after this setup returns.
        cropView.post { cropView.refreshView() }

        playView.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                playView.setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
                handler.removeCallbacks(progressTask)
            } else {
                playView.setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                // Removing before posting keeps a single polling chain even if an earlier one is
                // still queued.
                handler.removeCallbacks(progressTask)
                handler.post(progressTask)
            }
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Progress is an offset inside the span, e.g. start 30000 and progress 15000 seek
                // to 45000 ms.
                mediaPlayer.seekTo(cropStartMs + seekBar.progress)
            }
        })
        findViewById<View>(R.id.btn_save)!!.setOnClickListener {
            // Spans under 1000 ms are rejected here with a tip, before permission is asked.
            if (cropEndMs - cropStartMs < 1000) {
                showNormalTip(topBar, "裁剪时长最短1秒钟")
                return@setOnClickListener
            }
            PermissionHelper.requestPermissions(
                this,
                App.getInstance().getString(R.string.permission_storage),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        startAd()
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        showAdBanners(findViewById<FrameLayout>(R.id.fl_container), findViewById<ViewGroup>(R.id.bannerView2))
    }

    /**
     * Loads mediaModel.path synchronously; any exception resets the player and returns false. On
     * success the crop covers the whole file, e.g. a 180000 ms track gives start 0 and end 180000,
     * and CropView gets that duration with this activity as listener.
     */
    private fun preparePlayer(): Boolean {
        try {
            mediaPlayer.setDataSource(mediaModel.path)
            mediaPlayer.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            mediaPlayer.reset()
            return false
        }
        // Completion only restores the play icon.
        mediaPlayer.setOnCompletionListener {
            playView.setImageResource(R.mipmap.ic_play)
        }
        val duration = mediaPlayer.duration
        cropStartMs = 0
        cropEndMs = duration
        findViewById<TextView>(R.id.tv_title)!!.text = mediaModel.name
        findViewById<TextView>(R.id.tv_all)!!.text = "全部：" + MediaStoreHelper.formatTime(duration)
        cropView.setListener(duration, this)
        onUpdateTime(0, duration)
        return true
    }

    /**
     * While playback is inside the span, shows the position and sets the bar offset. Once playback
     * stops or reaches the crop end, it pauses, seeks back to cropStartMs and resets the bar. E.g.
     * with start 30000 and end 90000, position 45000 gives progress 15000, and reaching 90000
     * returns to 30000.
     */
    private fun updateProgress() {
        if (seeking) return
        val position = mediaPlayer.currentPosition
        if (mediaPlayer.isPlaying && position < cropEndMs) {
            playText.text = "播放：" + MediaStoreHelper.formatTime(position)
            seekBar.progress = position - cropStartMs
        } else {
            // 播放到裁剪终点或已停止：回到裁剪起点
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            mediaPlayer.seekTo(cropStartMs)
            playView.setImageResource(R.mipmap.ic_play)
            playText.text = "播放：" + MediaStoreHelper.formatTime(cropStartMs)
            seekBar.progress = 0
        }
    }

    /**
     * Called by CropView with new bounds. The player seeks only when the start moved, so dragging
     * just the end keeps the play position. The bar's max becomes the span, e.g. 30000 to 90000
     * gives 60000.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        if (cropStartMs != startTime) {
            cropStartMs = startTime
            mediaPlayer.seekTo(startTime)
        }
        cropEndMs = endTime
        cropText.text = "已选：" + MediaStoreHelper.formatTime(cropEndMs - cropStartMs)
        playText.text = "播放：" + MediaStoreHelper.formatTime(cropStartMs)
        seekBar.max = cropEndMs - cropStartMs
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted to the top bar so the clip starts on the main thread after the ad callback
        // returns.
        topBar.post { startClip() }
    }

    private fun startClip() {
        showLoading("裁剪中")
        // Output goes to the app music folder under a generated name; the .mp3 extension makes
        // ffmpeg choose MP3 output.
        val filePath = App.getInstance().getMusicPath() + "/" + MediaFileUtils.createFileName() + ".mp3"
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(mediaModel.path)
        // -ss and -t come after -i, so ffmpeg treats them as output options: it decodes from the
        // beginning and keeps only the span from the start offset for the given length.
        commandList.append("-ss")
        commandList.append(seconds(cropStartMs))
        commandList.append("-t")
        commandList.append(seconds(cropEndMs - cropStartMs))
        commandList.append(filePath)

        // Kept in a field so onDestroy can dispose it if the screen closes while ffmpeg runs.
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                MediaStoreHelper.refreshMedia(mActivity, filePath)
                Toast.makeText(this@CropActivity, "已保存", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Crop-progress: $progress")
            }

            override fun onCancel() {
                println("Crop-onCancel")
            }

            // On error only the loading dialog closes and a tip shows; the screen stays open.
            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build()).subscribe(subscriber!!)
    }

    /**
     * Locale.US forces a dot as decimal separator; 1500 ms gives "1.500".
     */
    private fun seconds(ms: Int): String = String.format(Locale.US, "%.3f", ms / 1000.0)

    /**
     * Pauses and stops polling when leaving the screen, restoring the play icon.
     */
    override fun onPause() {
        if (mediaPlayer.isPlaying) {
            playView.setImageResource(R.mipmap.ic_play)
            mediaPlayer.pause()
            handler.removeCallbacks(progressTask)
        }
        super.onPause()
    }

    /**
     * Stops polling, cancels a running ffmpeg job and frees the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(progressTask)
        subscriber?.dispose()
        mediaPlayer.release()
    }
}
