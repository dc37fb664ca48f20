/*
 * Lets the user play an audio file, pick a time window on a crop view, cut that window out with
 * FFmpeg, and turn the clip into text with the QCloud file recognizer. Playback, the seek bar and
 * the crop view share cropStart and cropEnd in milliseconds, and the seek bar counts from
 * cropStart. A crop runs in a fixed order: a permission grant starts an ad, closing the ad runs
 * FFmpeg, and FFmpeg's finish leads to recognition. Clips up to 5 MiB are sent as bytes, and
 * larger ones are uploaded first and sent as a URL. The recognizer's callback fills the text box
 * and deletes the clip.
 */
package com.qualador.yyxcemf.adde.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Layout
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.util.oss.OssManager
import com.qualador.yyxcemf.adde.util.oss.UploadCallback
import com.qualador.yyxcemf.adde.view.CropView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizer
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizerListener
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_text.*
import org.jetbrains.anko.startActivity
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Receives crop window changes through CropView.Listener and recognition results through
 * QCloudFileRecognizerListener, both routed back to this activity.
 */
@SuppressLint("SetTextI18n")
class TextActivity : AdActivity(), CropView.Listener, QCloudFileRecognizerListener {

    /**
     * Ticks progressHandler while playing; a shut-down executor cannot be reused, so
     * stopProgressTimer replaces it.
     */
    private var timer: ScheduledThreadPoolExecutor? = ScheduledThreadPoolExecutor(2)
    /**
     * Keeps startProgressTimer from scheduling a second repeating task on the same executor.
     */
    private var isTimerRunning = false
    private val mediaPlayer = MediaPlayer()
    /**
     * Set while the seek bar is dragged, so timer ticks do not overwrite the thumb position.
     */
    private var isSeeking = false
    /**
     * Crop window bounds in milliseconds; cropEnd starts as the full duration once the player is
     * prepared.
     */
    private var cropStart = 0
    private var cropEnd = 0
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null
    /**
     * Path of the FFmpeg output clip, shared by upload, recognition and deletion.
     */
    private var outputPath: String? = null
    private lateinit var mMediaModel: MediaModel

    /**
     * Makes the prepared listener set up the UI once per loaded file; reset when a new file is
     * picked.
     */
    private var isPrepared = false

    /**
     * Runs on the main thread for each timer tick. Seek bar progress is an offset into the window:
     * with cropStart 2000 and position 5000 it shows 3000. Once playback reaches cropEnd, or a
     * tick arrives while not playing, the player is rewound to cropStart and the timer stops.
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (isSeeking) {
                return
            }
            val currentPosition = mediaPlayer.currentPosition
            if (mediaPlayer.isPlaying && currentPosition < cropEnd) {
                tv_play.text = "播放：${MediaStoreHelper.formatTime(currentPosition)}"
                sb_music.progress = currentPosition - cropStart
            } else {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
                mediaPlayer.seekTo(cropStart)
                stopProgressTimer(false)
                imgPlay.setImageResource(R.mipmap.ic_play)
                tv_play.text = "播放：${MediaStoreHelper.formatTime(cropStart)}"
                sb_music.progress = 0
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_text

    private var pausePosition = 0

    /**
     * Reads the MediaModel from the "Model" extra that start() puts there, and finishes without
     * setting up anything if it is missing.
     */
    override fun initView() {
        tbl.setTitle("语音转文字")
        tbl.addLeftBackImageButton().setOnClickListener { finish() }
        mMediaModel = intent.getParcelableExtra("Model") ?: run {
            finish()
            return
        }

        setupPlayer()
        // Clicking the play button starts playback right away through the listener that
        // setupPlayer installed.
        imgPlay.performClick()

        val ancestor = (this.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        // The swipe-back gesture is turned off only when the first child of the content view is a
        // SwipeBackLayout.
        if (ancestor is SwipeBackLayout) {
            ((this.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }
        // Posted so the refresh runs after the crop view has been laid out.
        cropView.post { cropView.refreshView() }

        // Only the first picked item is used, and picking the same path again reloads nothing.
        val pickMediaLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isSuccess) {
                val pickerModel = result.mediaList[0]
                if (mMediaModel.path != pickerModel.path) {
                    mMediaModel = pickerModel
                    isPrepared = false
                    setupPlayer()
                }
            }
        }
        layoutPick2.setOnClickListener(TextPickListener(pickMediaLauncher))

        showAdBanners(flAd, findViewById(R.id.bannerView2))
    }

    /**
     * Works out the scroll range as layout height minus visible height. With layout 800 and
     * visible 500 the range is 300, so at scrollY 0 the check 0 < 299 makes it true. With content
     * shorter than the box, range -100, both tests fail and it returns false.
     */
    private fun isTextScrollable(): Boolean {
        val scrollY: Int = et_content.scrollY
        val layout: Layout = et_content.layout
        val scrollViewMeasuredHeight: Int =
            et_content.height - et_content.compoundPaddingTop - et_content.compoundPaddingBottom
        val scrollDiff: Int = layout.height - scrollViewMeasuredHeight
        if (scrollDiff == 0) return false
        return scrollY > 0 || scrollY < scrollDiff - 1
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPlayer() {
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mMediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            if (!isPrepared) {
                val duration = MediaStoreHelper.formatTime(mediaPlayer.duration)
                tv_crop.text = "已选：$duration"
                tv_play.text = "播放：00:00:00"
                tv_all.text = "全部：$duration"
                tv_time1.text = "00:00:00"
                tv_time2.text = duration
                sb_music.max = mediaPlayer.duration
                sb_music.progress = 0
                cropView.setListener(mediaPlayer.duration, this@TextActivity)
                // The crop window starts as the whole track, and cropStart keeps its value.
                cropEnd = mediaPlayer.duration

                isPrepared = true
            }
        }
        // Completion only swaps the icon, and the progress ticks handle the rewind.
        mediaPlayer.setOnCompletionListener { imgPlay.setImageResource(R.mipmap.ic_play) }

        tv_title.text = mMediaModel.name

        imgPlay.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                imgPlay.setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
                stopProgressTimer(false)
            } else {
                imgPlay.setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                startProgressTimer()
            }
        }
        sb_music.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(p0: SeekBar?) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                isSeeking = false
                // The thumb value is relative to the window, so cropStart is added back to get an
                // absolute position.
                mediaPlayer.seekTo(sb_music.progress + cropStart)
            }

            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                tv_time1.text = MediaStoreHelper.formatTime(p1)
            }
        })

        btnCrop.setOnClickListener {
            // Windows shorter than 1000 ms are refused before asking for storage permission.
            if (cropEnd - cropStart < 1000) {
                showNormalTip(tbl, "裁剪时长最短1秒钟")
            } else {
                PermissionHelper.requestPermissions(this,
                    App.getInstance().getString(R.string.permission_storage),
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            // The crop itself waits for the ad to close, in onAdClosed.
                            startAd()
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        imgCopy.setOnClickListener {
            val content = et_content.text.toString()
            if (content.isEmpty()) {
                showNormalTip(tbl, "无可复制内容")
            } else {
                App.getInstance().copyToClipboard(content)
                showSuccessTip(tbl, "复制成功")
            }
        }

        // 内容可滚动时，禁止父布局拦截触摸事件
        et_content.setOnTouchListener { v, event ->
            if (isTextScrollable()) {
                et_content.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action) {
                    MotionEvent.ACTION_UP -> et_content.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
    }


    override fun onAdClosed() {
        super.onAdClosed()
        // Posted to the toolbar's queue, so the crop starts after the ad-close callback has
        // returned.
        tbl.post { cropAudio() }
    }

    /**
     * Cuts the window into a new temp .mp3. Times go in seconds: cropStart 1500 and cropEnd 4000
     * give -ss 1.5 -t 2.5.
     */
    private fun cropAudio() {
        showLoading("裁剪中")
        outputPath = App.getInstance().getTempPath() + "/" + MediaFileUtils.createFileName() + ".mp3"
        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                showLoading("识别中")
                // 1024 * 1024 * 5 is 5,242,880 bytes, and a clip of that size or smaller is read
                // into memory instead of being uploaded.
                if (MediaFileUtils.getFileSize(File(outputPath!!)) <= 1024 * 1024 * 5) {
                    recognizeSpeech(null)
                } else {
                    uploadAudio()
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Text-progress: $progress")
            }

            override fun onCancel() {
                println("Text-onCancel")
            }

            // The loading indicator is hidden here, but the output path stays set.
            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(tbl, "音频有误或已被处理过！")
            }
        }
        val commandList = RxFFmpegCommandList()
                .append("-i").append(mMediaModel.path)
                .append("-ss").append((cropStart / 1000.0).toString())
                .append("-t").append(((cropEnd - cropStart) / 1000.0).toString())
                .append(outputPath)
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commandList.build())
                .subscribeWith(ffmpegSubscriber)
    }

    /**
     * Starts with no delay and repeats every 50 ms, posting message 0 that progressHandler
     * handles.
     */
    private fun startProgressTimer() {
        if (!isTimerRunning) {
            isTimerRunning = true
            timer!!.scheduleAtFixedRate({
                progressHandler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Does nothing unless a timer is running. It drops queued ticks and shuts the executor down.
     * The finally block runs even after the early returns, so a fresh executor exists for the next
     * start unless isRelease is true, in which case timer stays null.
     */
    private fun stopProgressTimer(isRelease: Boolean) {
        if (isTimerRunning) {
            isTimerRunning = false
            progressHandler.removeMessages(0)
            try {
                timer?.shutdown()
                timer = null
                if (isRelease) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (isRelease) {
                    return
                }
            } finally {
                if (!isRelease) timer = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    /**
     * A failure shows a dialog that deletes the clip when confirmed, and a success hands the
     * returned URL to recognition.
     */
    private fun uploadAudio() {
        OssManager.getInstance().uploadFile(outputPath, object : UploadCallback {
            override fun onFailure() {
                hideLoading()
                mContext.run {
                    QMUIDialog.MessageDialogBuilder(this).run {
                        setMessage("文件上传失败了！")
                        addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            MediaFileUtils.deleteFile(outputPath)
                        }
                        show()
                    }
                }
            }

            override fun onSuccess(url: String) {
                recognizeSpeech(url)
            }
        })
    }

    /**
     * A null or empty URL means the local clip is read whole into a byte array sized by
     * available() and sent as data. Otherwise only the URL is sent. Results come back through
     * recognizeResult.
     */
    private fun recognizeSpeech(url: String?) {
        val recognizeService = QCloudFileRecognizer(
                "YOUR_APP_ID",
                "YOUR_SECRET_ID",
                "YOUR_SECRET_KEY"
        )
        recognizeService.setCallback(this)
        val request = com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams.defaultRequestParams()
        if (url.isNullOrEmpty()) {
            FileInputStream(outputPath).use {
                val data = ByteArray(it.available())
                it.read(data)
                request.setData(data)
            }
            request.setSourceType(com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType.QCloudSourceTypeData)
        } else {
            request.setUrl(url)
            request.setSourceType(com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType.QCloudSourceTypeUrl)
        }
        request.setFilterDirty(2)
        request.setFilterModal(0)
        request.setConvertNumMode(1)
        request.setHotwordId("")
        recognizeService.recognize(request)
    }

    /**
     * Only codes -1, 2 and 3 are handled: the loading indicator is hidden, the clip is deleted and
     * text is shown. Code 3 shows a fixed message. Otherwise the text after the first "]" is kept,
     * so "[0:0.000,0:2.500]hi" becomes "hi", and a result without "]" gives indexOf -1 + 1 = 0,
     * the whole string. Other codes leave the loading indicator showing.
     */
    override fun recognizeResult(recognizer: QCloudFileRecognizer?, requestId: Long, result: String?, code: Int, exception: Exception?) {
        when (code) {
            -1, 2, 3 -> {
                hideLoading()
                MediaFileUtils.deleteFile(outputPath)
                et_content.setText(
                        if (code == 3) {
                            "暂未未识别出有效文字"
                        } else {
                            result!!.substring(result.indexOf("]") + 1)
                        }
                )
            }
        }
    }

    override fun onPause() {
        if (mediaPlayer.isPlaying) {
            imgPlay.setImageResource(R.mipmap.ic_play)
            // The position is saved only when pausing while playing, and onResume seeks to it,
            // which is 0 if nothing was saved.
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

    override fun onDestroy() {
        super.onDestroy()
        // isRelease true shuts the timer down without making a new one, and the FFmpeg job is
        // disposed before the player is released.
        stopProgressTimer(true)
        ffmpegSubscriber?.dispose()
        mediaPlayer.release()
    }

    /**
     * Called by CropView with window bounds in ms. The player seeks only when the start moved. The
     * seek bar range becomes the window length, so start 2000 and end 7000 give a max of 5000.
     */
    override fun onUpdateTime(start: Int, end: Int) {
        if (cropStart != start) {
            cropStart = start
            mediaPlayer.seekTo(cropStart)
        }
        if (cropEnd != end) {
            cropEnd = end
        }
        tv_time2.text = MediaStoreHelper.formatTime(cropEnd - cropStart)
        tv_crop.text = "已选：${tv_time2.text}"
        tv_play.text = "播放：${MediaStoreHelper.formatTime(cropStart)}"
        sb_music.max = cropEnd - cropStart
    }

    companion object {
        /**
         * A null context opens nothing, and the model goes under the "Model" key that initView
         * reads.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.startActivity<TextActivity>("Model" to model)
        }
    }

}
