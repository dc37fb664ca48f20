/*
 * Plays a picked audio file, lets the user trim it with a CropView and choose a target format,
 * then runs an FFmpeg command that writes the trimmed part in that format. preparePlayer loads the
 * MediaPlayer and wires the UI. The play button starts a fixed-rate executor that posts ticks to a
 * main-thread handler, which moves the seek bar and stops playback at cropEnd. CropView callbacks
 * set cropStart and cropEnd, which the handler, the seek bar and the FFmpeg arguments all read.
 * The convert button asks for storage permission and calls startAd, and the conversion itself
 * starts from onAdClosed.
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
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.adapter.TransformTypeAdapter
import com.qualador.yyxcemf.adde.entity.TransformTypeModel
import com.qualador.yyxcemf.adde.view.CropView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerOptions
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_transform.*
import org.jetbrains.anko.startActivity
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class TransformActivity : AdActivity(), CropView.Listener {

    /**
     * Guards startTimer and stopTimer so each cycle schedules the tick task at most once and shuts
     * the executor down at most once.
     */
    private var timerRunning = false
    /**
     * True while the user drags the seek bar, so handler ticks don't overwrite the thumb position.
     */
    private var seeking = false
    /**
     * Set in onPause only when audio was playing and restored in onResume; otherwise it keeps its
     * last value.
     */
    private var savedPosition = 0
    private var prepared = false
    /**
     * Set to null on shutdown and recreated unless the activity is being destroyed, because a
     * shut-down executor rejects new tasks.
     */
    private var executor: ScheduledThreadPoolExecutor? = ScheduledThreadPoolExecutor(2)
    private lateinit var mMediaModel: MediaModel
    private val player: MediaPlayer = MediaPlayer()
    private lateinit var mTransformType: TransformTypeModel
    private var subscriber: RxFFmpegSubscriber? = null
    /**
     * cropStart and cropEnd are in milliseconds; seek bar progress is measured from cropStart, not
     * from the start of the track.
     */
    private var cropStart = 0
    private var cropEnd = 0

    companion object {
        fun start(context: Context?, model: MediaModel) {
            context?.startActivity<TransformActivity>("Model" to model)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_transform

    /**
     * Bound to the main looper, so ticks sent from executor threads update views on the UI thread.
     */
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            if (seeking) return
            val currentPosition = player.currentPosition
            // With cropStart 2000, cropEnd 5000 and position 3500, the bar shows 1500.
            if (player.isPlaying && currentPosition < cropEnd) {
                tv_play.text = "播放：${MediaStoreHelper.formatTime(
                    currentPosition
                )}"
                sb_music.progress = currentPosition - cropStart
            } else {
                // Reached when playback stopped or reached cropEnd: the player rewinds to
                // cropStart and the bar resets to 0.
                if (player.isPlaying) {
                    player.pause()
                }
                player.seekTo(cropStart)
                stopTimer(false)
                btnPlay.setImageResource(R.mipmap.ic_play)
                tv_play.text = "播放：" +
                        MediaStoreHelper.formatTime(
                            cropStart
                        )
                sb_music.progress = 0
            }
        }
    }

    private val handler = PlaybackHandler()

    private fun startTimer() {
        if (timerRunning) return
        timerRunning = true
        // Ticks every 50 ms. The non-null assertion relies on stopTimer(false) having created a
        // fresh executor.
        executor!!.scheduleAtFixedRate({
            handler.sendEmptyMessage(0)
        }, 0, 50, TimeUnit.MILLISECONDS)
    }

    /**
     * shutdownOnly is true only from onDestroy, which leaves executor null.
     */
    private fun stopTimer(shutdownOnly: Boolean) {
        if (!timerRunning) return
        timerRunning = false
        // Drops ticks already queued, so none runs after playback has stopped.
        handler.removeMessages(0)
        try {
            if (executor != null) {
                executor!!.shutdown()
                executor = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (!shutdownOnly) {
                executor = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    override fun initView() {
        topBar.setTitle("格式转换")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Without a model in the intent, the screen closes at once.
        val model = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        mMediaModel = model
        preparePlayer()

        // Swipe-back is turned off only when the first child of the content root is a
        // SwipeBackLayout.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        // Deferred to the view's message queue, so refreshView runs after the crop view has been
        // attached and laid out.
        cropview.post { cropview.refreshView() }

        // Picking the file already loaded does nothing. A different path clears prepared, so the
        // prepared listener refills the labels for the new track.
        val launch = registerForActivityResult(PickerMediaContract()) {
            if (it.isSuccess) {
                val pickerModel = it.mediaList[0]
                val samePath = mMediaModel.path.equals(pickerModel.path)
                if (!samePath) {
                    mMediaModel = pickerModel
                    prepared = false
                    preparePlayer()
                }
            }
        }
        llSelect.setOnClickListener(PickerClickListener(launch))

        showAdBanners(rlAdBanners, findViewById(R.id.bannerView2))

    }

    /**
     * Each call resets the player and reattaches every listener. It also builds a new
     * TransformTypeAdapter, so loading another file resets the chosen format to the adapter's
     * checked item.
     */
    private fun preparePlayer() {
        player.reset()
        player.setDataSource(mMediaModel.path)
        player.isLooping = false
        player.prepare()
        player.setOnPreparedListener {
            // Ignores repeated prepared events until a newly picked file clears the flag.
            if (prepared) return@setOnPreparedListener
            val durationText = MediaStoreHelper.formatTime(player.duration)
            tv_crop.text = "已选：$durationText"
            tv_play.text = "播放：00:00:00"
            tv_all.text = "全部：$durationText"
            tv_time1.text = "00:00:00"
            tv_time2.text = durationText
            sb_music.max = player.duration
            sb_music.progress = 0
            cropview.setListener(player.duration, this)
            // The crop window starts by covering the track up to its full duration.
            cropEnd = player.duration
            prepared = true
        }
        player.setOnCompletionListener {
            btnPlay.setImageResource(R.mipmap.ic_play)
        }
        tv_title.text = mMediaModel.name
        btnPlay.setOnClickListener {
            if (player.isPlaying) {
                btnPlay.setImageResource(R.mipmap.ic_play)
                player.pause()
                stopTimer(false)
            } else {
                btnPlay.setImageResource(R.mipmap.ic_pause)
                player.start()
                startTimer()
            }
        }
        sb_music.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_time1.text = MediaStoreHelper.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // Progress is relative to the crop window: progress 1500 with cropStart 2000 seeks
                // to 3500.
                player.seekTo(sb_music.progress + cropStart)
            }
        })
        val adapter = TransformTypeAdapter()
        // Assumes the adapter starts with a checked item.
        mTransformType = adapter.checkedItem!!
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.setCheckedPosition(position)) {
                mTransformType = adapter.getItem(position)
            }
        }
        recycler_transform.layoutManager = GridLayoutManager(this, 3)
        (recycler_transform.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_transform.adapter = adapter
        btnTransform.setOnClickListener {
            val path = mMediaModel.path
            // Case-insensitive extension match: converting "song.MP3" to type "mp3" only shows a
            // tip.
            if (path.endsWith(mTransformType.type, true)) {
                showNormalTip(topBar, "未改变格式，无需转换")
            } else if (cropEnd - cropStart >= 1000) {
                PermissionHelper.requestPermissions(
                    this,
                    App.getInstance().getString(R.string.permission_storage),
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            startAd()
                        }
                    },
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            } else {
                showNormalTip(topBar, "裁剪时长最短1秒钟")
            }
        }
    }


    override fun onAdClosed() {
        super.onAdClosed()
        // Posted, so the conversion starts on a later main-loop pass after the ad-close handling
        // returns.
        topBar.post { transformAudio() }
    }

    private fun transformAudio() {
        showLoading("转换中")
        // The output name is the music directory, a generated file name and the lowercased format
        // type.
        val outputPath = App.getInstance().getMusicPath() + "/" +
                MediaFileUtils.createFileName() + "." +
                mTransformType.type.toLowerCase(Locale.CHINA)
        val builder = RxFFmpegCommandList()
        builder.append("-i")
        builder.append(mMediaModel.path)
        builder.append("-ss")
        // FFmpeg takes seconds, so milliseconds are divided by 1000: cropStart 2500 and cropEnd
        // 7000 give "-ss 2.5 -t 4.5". Because these come after "-i", they act as output options.
        builder.append((cropStart / 1000.0).toString())
        builder.append("-t")
        builder.append(((cropEnd - cropStart) / 1000.0).toString())
        val cmd = mTransformType.cmd
        if (cmd != null) {
            // The format's extra arguments are split on single spaces, so none of them can contain
            // a space.
            for (s in cmd.split(" ")) {
                builder.append(s)
            }
        }
        builder.append(outputPath)
        val subscriber = object : RxFFmpegSubscriber() {
            override fun onCancel() {
                println("Transform-onCancel")
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }

            // On success, the new file is registered with the media store, a toast confirms the
            // save and the screen closes.
            override fun onFinish() {
                println("Transform-onFinish")
                hideLoading()
                MediaStoreHelper.refreshMedia(mContext, outputPath)
                val toast = Toast.makeText(this@TransformActivity, "已保存", Toast.LENGTH_SHORT)
                toast.show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Transform-progress: $progress")
            }
        }
        // Kept so onDestroy can dispose it and stop callbacks from reaching a closed screen.
        this.subscriber = subscriber
        RxFFmpegInvoke.getInstance().runCommandRxJava(builder.build()).subscribe(subscriber)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes true so no replacement executor is created while the activity is being torn down.
        stopTimer(true)
        subscriber?.dispose()
        player.release()
    }

    override fun onPause() {
        // Position is saved only when audio was playing.
        if (player.isPlaying) {
            btnPlay.setImageResource(R.mipmap.ic_play)
            savedPosition = player.currentPosition
            player.pause()
            stopTimer(false)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first resume, seeking to whatever savedPosition holds.
        player.seekTo(savedPosition)
    }

    /**
     * Seeks only when the start handle moved, so dragging only the end handle leaves the playback
     * position alone. The bar's max becomes the window length: 2000–5000 gives 3000.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        if (cropStart != startTime) {
            cropStart = startTime
            player.seekTo(cropStart)
        }
        if (cropEnd != endTime) {
            cropEnd = endTime
        }
        tv_time2.text = MediaStoreHelper.formatTime(cropEnd - cropStart)
        tv_crop.text = "已选：${tv_time2.text}"
        tv_play.text = "播放：${MediaStoreHelper.formatTime(
            cropStart
        )}"
        sb_music.max = cropEnd - cropStart
    }

    /**
     * Opens the picker with options on which audio() has been called; the result goes to the
     * callback registered in initView.
     */
    private class PickerClickListener(private val launcher: ActivityResultLauncher<PickerOptions>) :
        View.OnClickListener {

        override fun onClick(v: View) {
            val options = PickerOptions()
            options.audio()
            launcher.launch(options)
        }
    }
}
