/*
 * Lets the user pick one audio file, trim a range of it with two draggable handles, preview that
 * range, choose a background track from the bundled music assets, and save the two mixed into a
 * new mp3. Picking a file runs initPlayerAndCutter, which prepares mediaPlayer, lays out the
 * cutter and creates the adapter, so the background and save buttons both check selectedMedia
 * before touching them. The handle drags write startPosition and endPosition in milliseconds, and
 * these bound both the preview loop in progressHandler and the ffmpeg trim. mediaPlayer plays the
 * picked audio and previewPlayer plays background tracks, and starting either one pauses the
 * other.
 */
package com.qualador.yyxcemf.adde.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qualador.yyxcemf.adde.App
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.adapter.MusicAdapter
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.permission.PermissionHelper
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File
import kotlin.concurrent.thread

class MixingActivity : AdActivity(), MusicAdapter.OnPlayListener {

    /**
     * Asset subfolder holding the background tracks; listing, previewing and copying for the mix
     * all resolve track names against it.
     */
    private val musicFolderName = "music"
    /**
     * First item of the picker result; stays null until a file is picked, and the save and
     * background buttons gate on it.
     */
    private var selectedMedia: MediaModel? = null

    /**
     * Trim range in milliseconds of the picked audio, set by the handle drags and used both to
     * stop preview playback and as ffmpeg's -ss and -t.
     */
    private var startPosition = 0
    private var endPosition = 0
    /**
     * Handle x positions in pixels captured after the first layout; leftBound is the left drag
     * minimum, rightBound is both the right drag maximum and the width that handle positions are
     * scaled against.
     */
    private var leftBound = 0f
    private var rightBound = 0f

    /**
     * Playback position of mediaPlayer kept from onPause so onResume can seek back to it.
     */
    private var savedPosition = 0

    /**
     * Both players are released in onDestroy.
     */
    private val mediaPlayer = MediaPlayer()
    private val previewPlayer = MediaPlayer()
    private lateinit var adapter: MusicAdapter

    //播放进度定时条
    private val progressHandler = object : Handler(Looper.getMainLooper()) {

        // Re-enters tick, so each delayed run sends a fresh message 0 and handleMessage decides
        // whether the loop goes on.
        private val tickRunnable = object : Runnable {
            override fun run() {
                tick()
            }
        }

        fun tick() {
            sendEmptyMessage(0)
        }

        // Polls every 50 ms while playback is inside the range; once the position reaches
        // endPosition or playback has stopped, it pauses, rewinds to startPosition, resets the
        // icon and posts nothing more, ending the loop. E.g. with endPosition 90000 a check at
        // 90020 stops, and starting from 95000 stops on the first message.
        override fun handleMessage(msg: Message) {
            if (mediaPlayer.isPlaying && mediaPlayer.currentPosition < endPosition) {
                postDelayed(tickRunnable, 50)
            } else {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
                mediaPlayer.seekTo(startPosition)
                findViewById<QMUIAlphaImageButton>(R.id.ib_play)
                    .setImageResource(R.mipmap.ic_audio_play)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mixing
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("音频添加背景乐")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }

        // The is-check guards the cast, so swipe-back is turned off only when the content root's
        // first child is a SwipeBackLayout.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                false
            )
        }

        //选择媒体文件
        val pickMediaLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isSuccess()) {
                // Only the first picked item is used; initPlayerAndCutter must come after this
                // assignment because it reads selectedMedia.
                selectedMedia = result.getMediaList()[0]
                initPlayerAndCutter()
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.add).setOnClickListener(MixingPickListener(pickMediaLauncher))

        //选择背景音
        findViewById<QMUIAlphaImageButton>(R.id.addBack).setOnClickListener {
            // A non-null selectedMedia means initPlayerAndCutter has run, so adapter exists before
            // loadMusicList fills it; hiding the button keeps the list from loading twice.
            if (selectedMedia != null) {
                findViewById<QMUIAlphaImageButton>(R.id.addBack).setVisibility(View.GONE)
                slideInView(findViewById<RecyclerView>(R.id.recycler_audio_bg))
                loadMusicList()
            } else {
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请先添加初始音频")
            }
        }

        //保存
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("保存", R.id.top_bar_right_image)
            .setOnClickListener {
                // This check must stay first: adapter is lateinit and only assigned in
                // initPlayerAndCutter, so reading selectedPosition before a file is picked would
                // throw.
                if (selectedMedia == null) {
                    showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请添加音频！")
                    return@setOnClickListener
                }
                // A selectedPosition of -1 means no background track has been chosen.
                if (this@MixingActivity.adapter.selectedPosition == -1) {
                    showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "未使用背景音乐！")
                } else {
                    PermissionHelper.requestPermissions(
                        this@MixingActivity,
                        App.getInstance().getString(R.string.permission_storage),
                        PermissionHelper.PermissionCallback {
                            // With storage permission granted an ad is started; the mixing itself
                            // is done in onAdClosed.
                            startAd()
                        }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
            }
        showAdBanners(findViewById(R.id.adTop), findViewById(R.id.adBottom))
    }

    // 所选区间混入背景乐（asset 先拷到临时目录，ffmpeg 读不了 assets），保存为 mp3
    override fun onAdClosed() {
        super.onAdClosed()
        showLoading("保存中")
        val music = adapter.getItem(adapter.selectedPosition)
        // The copy is named after the asset inside tempPath and is deleted again in onFinish; use
        // closes both streams even if the copy throws.
        val bgPath = App.getInstance().tempPath + "/" + music
        assets.open("$musicFolderName/$music").use { input -> File(bgPath).outputStream().use { input.copyTo(it) } }
        val outputPath = App.getInstance().getMusicPath() + "/" + MediaFileUtils.createFileName() + ".mp3"
        val commands = RxFFmpegCommandList()
        // -ss and -t come before the first -i, so they trim only the picked file, in seconds. E.g.
        // startPosition 30000 and endPosition 90000 give "-ss 30.0 -t 60.0".
        commands.append("-ss")
        commands.append((startPosition / 1000.0).toString())
        commands.append("-t")
        commands.append(((endPosition - startPosition) / 1000.0).toString())
        commands.append("-i")
        commands.append(selectedMedia!!.path)
        commands.append("-i")
        commands.append(bgPath)
        // duration=first makes the output as long as the trimmed first input, so a longer
        // background track is cut off there.
        commands.append("-filter_complex")
        commands.append("amix=inputs=2:duration=first")
        // Forces the mp3 muxer regardless of the output file's extension.
        commands.append("-f")
        commands.append("mp3")
        commands.append(outputPath)
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                MediaFileUtils.deleteFile(bgPath)
                // Refreshing the media store makes the new file visible to other apps before the
                // activity closes.
                MediaStoreHelper.refreshMedia(mContext, outputPath)
                Toast.makeText(this@MixingActivity, "已保存", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
            }

            override fun onCancel() {
            }

            // Only the loading dialog is dismissed and a fixed tip shown; the ffmpeg message is
            // not used.
            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "音频有误或已被处理过！")
            }
        })
    }

    //加载背景乐数据
    private fun loadMusicList() {
        // Asset listing runs on a worker thread and all UI work is posted back with runOnUiThread.
        // If list returns null, the !! below throws into the catch and shows the same load-failure
        // tip as an IO error.
        showLoading("")
        val musicList = arrayListOf<String>()
        thread {
            try {
                val assetManager = this@MixingActivity.assets
                val files = assetManager.list(musicFolderName)
                files!!.forEach {
                    musicList.add(it)
                }
                runOnUiThread {
                    hideLoading()
                    adapter.setList(musicList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    hideLoading()
                    showErrorTip(
                        findViewById<QMUITopBarLayout>(R.id.topBar), "加载数据失败！"
                    )
                }
            }
        }
    }

    /**
     * Slides the list in from the right over 2000 ms; the listener receives the same view.
     */
    private fun slideInView(rvList: View) {
        QMUIViewHelper.slideIn(
            rvList,
            2000,
            MixingShowAnimationListener(rvList),
            true,
            QMUIDirection.RIGHT_TO_LEFT
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initPlayerAndCutter() {

        // Swaps the add button for the cutter and the play button.
        findViewById<View>(R.id.add).setVisibility(View.GONE)
        findViewById<View>(R.id.ll_cutter_audio2).setVisibility(View.VISIBLE)
        findViewById<QMUIAlphaImageButton>(R.id.ib_play).setVisibility(View.VISIBLE)

        mediaPlayer.setDataSource(selectedMedia?.getPath())
        mediaPlayer.isLooping = false
        // Prepared synchronously on the main thread, before the cutter or play button can be used.
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            findViewById<TextView>(R.id.tv_end_time)
                .setText(MediaStoreHelper.formatDuration(mediaPlayer.duration))
            endPosition = mediaPlayer.duration
        }
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.ib_play)
                .setImageResource(R.mipmap.ic_audio_play)
        }

        // Posted so it runs after layout, when the handles' widths and x positions are known;
        // margins of half a handle width line the waveform and backgrounds up with the handle
        // centres.
        findViewById<ImageView>(R.id.iv_cutter_left).post {

            ///////头尾margin设置//////
            findViewById<ImageView>(R.id.iv_cutter_audio).layoutParams =
                (findViewById<ImageView>(R.id.iv_cutter_audio).layoutParams as RelativeLayout.LayoutParams).apply {
                    marginStart = findViewById<ImageView>(R.id.iv_cutter_left).width / 2
                    marginEnd = findViewById<ImageView>(R.id.iv_cutter_left).width / 2
                }
            ////////背景设置/////////
            //背景2
            findViewById<View>(R.id.v_cutter_audio_bg).layoutParams =
                (findViewById<View>(R.id.v_cutter_audio_bg).layoutParams as RelativeLayout.LayoutParams).apply {
                    height = findViewById<ImageView>(R.id.iv_cutter_audio).height
                    marginStart = findViewById<ImageView>(R.id.iv_cutter_left).width / 2
                    marginEnd = findViewById<ImageView>(R.id.iv_cutter_left).width / 2
                }
            //背景1
            findViewById<View>(R.id.v_cutter_audio_bg1).layoutParams =
                (findViewById<View>(R.id.v_cutter_audio_bg1).layoutParams as RelativeLayout.LayoutParams).apply {
                    height = findViewById<ImageView>(R.id.iv_cutter_audio).height
                    // The negative start margin shifts the selection overlay back by half a
                    // handle; the left drag later sets its x directly.
                    marginStart = -findViewById<ImageView>(R.id.iv_cutter_left).width / 2
                    marginEnd = findViewById<ImageView>(R.id.iv_cutter_left).width / 2
                }

            // Taken after the margins are applied, as the handles' starting positions.
            leftBound = findViewById<ImageView>(R.id.iv_cutter_left).x
            rightBound = findViewById<ImageView>(R.id.iv_cutter_right).x

        }

        //左边滑块拖动
        var leftDownX = 0f
        // event.x is relative to the handle, which moves with the finger, so dx is the finger's
        // offset from where it first touched and adding it keeps that point under the finger.
        // Moves are clamped to leftBound and to one handle width left of the right handle, so the
        // handles never overlap.
        findViewById<ImageView>(R.id.iv_cutter_left).setOnTouchListener { v, event ->
            var x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                leftDownX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx = x - leftDownX
                if ((findViewById<ImageView>(R.id.iv_cutter_left).x) + dx < leftBound) {
                    findViewById<ImageView>(R.id.iv_cutter_left).setX(leftBound)
                } else if (findViewById<ImageView>(R.id.iv_cutter_left).getX() + dx > findViewById<ImageView>(R.id.iv_cutter_right).x - findViewById<ImageView>(R.id.iv_cutter_left).width) {
                    findViewById<ImageView>(R.id.iv_cutter_left).setX(findViewById<ImageView>(R.id.iv_cutter_right).x - findViewById<ImageView>(R.id.iv_cutter_left).width)
                } else {
                    findViewById<ImageView>(R.id.iv_cutter_left).setX(findViewById<ImageView>(R.id.iv_cutter_left).x + dx)
                }
                // The overlay starts at the left handle's centre and spans to the right handle's
                // x.
                findViewById<View>(R.id.v_cutter_audio_bg1).setX(findViewById<ImageView>(R.id.iv_cutter_left).x + (findViewById<ImageView>(R.id.iv_cutter_left).width / 2))
                findViewById<View>(R.id.v_cutter_audio_bg1).layoutParams =
                    (findViewById<View>(R.id.v_cutter_audio_bg1).layoutParams as RelativeLayout.LayoutParams).apply {
                        width =
                            (findViewById<ImageView>(R.id.iv_cutter_right).x - findViewById<ImageView>(
                                R.id.iv_cutter_left
                            ).x).toInt()
                    }
                // Converts pixels to ms as x / rightBound * duration. E.g. rightBound 600, x 150,
                // duration 120000 gives 30000. The exact-zero test compares against 0, not
                // leftBound.
                startPosition =
                    if (findViewById<ImageView>(R.id.iv_cutter_left).x == 0f) {
                        0
                    } else {
                        (findViewById<ImageView>(R.id.iv_cutter_left).x / rightBound * mediaPlayer.duration).toInt()
                    }
                findViewById<TextView>(R.id.tv_start_time)
                    .setText(
                        MediaStoreHelper
                            .formatDuration(startPosition)
                    )
                // Seeking makes the next play start at the new range start.
                mediaPlayer.seekTo(startPosition)

            }
            // Consuming ACTION_DOWN is what lets the following ACTION_MOVE events reach this
            // listener.
            true
        }

        //右边滑块拖动
        var rDownX = 0f
        findViewById<ImageView>(R.id.iv_cutter_right).setOnTouchListener { v, event ->
            var x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                rDownX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx = x - rDownX
                // Mirrors the left drag: clamped to rightBound and to one handle width right of
                // the left handle.
                if ((findViewById<ImageView>(R.id.iv_cutter_right).x) + dx > (rightBound)) {
                    findViewById<ImageView>(R.id.iv_cutter_right).setX(rightBound)
                } else if (findViewById<ImageView>(R.id.iv_cutter_right).getX() + dx < findViewById<ImageView>(
                        R.id.iv_cutter_left
                    ).x + findViewById<ImageView>(R.id.iv_cutter_left).width
                ) {
                    findViewById<ImageView>(R.id.iv_cutter_right).setX(
                        findViewById<ImageView>(R.id.iv_cutter_left).x + findViewById<ImageView>(
                            R.id.iv_cutter_left
                        ).width
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_cutter_right).setX(findViewById<ImageView>(R.id.iv_cutter_right).x + dx)
                }
                findViewById<View>(R.id.v_cutter_audio_bg1).layoutParams =
                    (findViewById<View>(R.id.v_cutter_audio_bg1).layoutParams as RelativeLayout.LayoutParams).apply {
                        width =
                            (findViewById<ImageView>(R.id.iv_cutter_right).x - findViewById<ImageView>(
                                R.id.iv_cutter_left
                            ).x).toInt()
                    }
                // Measured back from the end as duration - (rightBound - x) / rightBound *
                // duration. E.g. rightBound 600, x 450, duration 120000 gives 120000 - 30000 =
                // 90000; exactly at rightBound it is the full duration. Unlike the left drag, no
                // seek follows.
                endPosition =
                    if (findViewById<ImageView>(R.id.iv_cutter_right).x == rightBound) {
                        mediaPlayer.duration
                    } else {
                        mediaPlayer.duration - ((rightBound - findViewById<ImageView>(R.id.iv_cutter_right).x) / rightBound * mediaPlayer.duration).toInt()
                    }
                findViewById<TextView>(R.id.tv_end_time)
                    .setText(
                        MediaStoreHelper
                            .formatDuration(endPosition)
                    )

            }
            true
        }

        //初始音频播放／暂停
        findViewById<QMUIAlphaImageButton>(R.id.ib_play).setOnClickListener {
            // Starting the picked audio stops any background preview; playingPosition -1 tells the
            // adapter nothing is playing.
            if (previewPlayer.isPlaying) {
                previewPlayer.pause()
                adapter.playingPosition = -1
            }
            if (mediaPlayer.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.ib_play)
                    .setImageResource(R.mipmap.ic_audio_play)
                mediaPlayer.pause()
                // Removing callbacks ends the progress loop, and tick on start restarts it.
                progressHandler.removeCallbacksAndMessages(null)
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.ib_play)
                    .setImageResource(R.mipmap.ic_audio_pause)
                mediaPlayer.start()
                progressHandler.tick()
            }
        }

        //设置列表
        adapter = MusicAdapter(arrayListOf()).setListener(this)
        findViewById<RecyclerView>(R.id.recycler_audio_bg).layoutManager =
            LinearLayoutManager(this@MixingActivity)
        findViewById<RecyclerView>(R.id.recycler_audio_bg).adapter = adapter
        (findViewById<RecyclerView>(R.id.recycler_audio_bg).itemAnimator as SimpleItemAnimator).run {
            // With change animations off, rebinding a row after playingPosition changes does not
            // cross-fade it.
            supportsChangeAnimations = false
        }
    }

    /**
     * Tapping the row that is already playing pauses it and clears playingPosition; any other tap
     * restarts previewPlayer with the new asset. reset() returns the player to idle, which
     * setDataSource requires.
     */
    override fun onPlay(item: String, oldPlayingPosition: Int, position: Int) {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            progressHandler.removeCallbacksAndMessages(null)
            findViewById<QMUIAlphaImageButton>(R.id.ib_play)
                .setImageResource(R.mipmap.ic_audio_play)
        }
        try {
            if (previewPlayer.isPlaying) {
                previewPlayer.pause()
                if (oldPlayingPosition == position) {
                    adapter.playingPosition = -1
                    return
                }
            }
            previewPlayer.reset()
            // openFd gives the asset's region inside the APK, hence the offset and length; the
            // caller owns the descriptor and closes it once setDataSource returns.
            val file = assets.openFd("$musicFolderName/$item")
            previewPlayer.setDataSource(file.fileDescriptor, file.startOffset, file.length)
            file.close()
            previewPlayer.isLooping = false
            previewPlayer.prepare()
            previewPlayer.setOnCompletionListener { adapter.playingPosition = -1 }
            previewPlayer.start()
            adapter.playingPosition = position
        } catch (e: Exception) {
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /** 暂停 */
    override fun onPause() {
        // The preview is reset rather than just paused, so coming back does not resume it, while
        // mediaPlayer is only paused and its position restored in onResume.
        savedPosition = mediaPlayer.currentPosition
        findViewById<QMUIAlphaImageButton>(R.id.ib_play).setImageResource(R.mipmap.ic_audio_play)
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            progressHandler.removeCallbacksAndMessages(null)
        }
        if (previewPlayer.isPlaying) {
            previewPlayer.pause()
            previewPlayer.reset()
            adapter.playingPosition = -1
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(savedPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks are removed before release so handleMessage never reads a released player.
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        previewPlayer.release()
    }
}
