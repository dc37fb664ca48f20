/*
 * Plays a picked audio file with a play/pause button and a position bar, lets the user choose a
 * volume multiplier from a stepped bar, and on save runs an FFmpeg volume command that writes a
 * new file. A MediaModel arrives through the launch intent; initViews stores it, and setupPlayer
 * then prepares the single MediaPlayer and wires the listeners. savedPosition is the playback
 * position in milliseconds, shared by the play button, the seek bar, the progress handler and the
 * pause and resume callbacks. The handler keeps polling every 50 ms only while the player is
 * playing, and the seeking flag stops it from moving the bar under the user's finger.
 */
package com.qualador.yyxcemf.adde.activity

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.Toast
import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.util.FileUtils
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.MediaModel
import com.zuoye.jinglin.luoxue.R
import kotlinx.android.synthetic.main.activity_volume.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals

class VolumeActivity : AdActivity() {

    private lateinit var mediaModel: MediaModel
    private val mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Playback position in milliseconds; completion resets it to 0, and play and resume restore it
     * with seekTo.
     */
    private var savedPosition: Int = 0//音乐播放的位置
    private var seeking: Boolean = false//拖拽中 置为true
    /**
     * This multiplier drives both the live preview through setVolume and the FFmpeg command, and
     * it stays 1.0 until the volume bar first reports progress.
     */
    private var volumeScale = 1.0f
    private var audioManager: AudioManager? = null
    private var maxVolume = 50

    init {
        MediaFileUtils.createFileName()
        App.getInstance().getMusicPath()
    }


    companion object {
        /**
         * A null context starts nothing; the model travels under the "mediaModel" extra that
         * initViews reads back.
         */
        fun start(context: Context?, mediaModel: MediaModel) {
            if (context != null) {
                AnkoInternals.internalStartActivity(
                    context, VolumeActivity::class.java, arrayOf(
                        "mediaModel" to mediaModel
                    )
                )
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_volume
    }

    override fun initViews() {
        top_bar.setTitle("音量放大")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        top_bar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener { changeVolume() };
        val model = intent.getParcelableExtra<MediaModel>("mediaModel")
        if (model != null) {
            mediaModel = model
        } else {
            // Without a model there is nothing to play, so the screen closes and returns before
            // setupPlayer can touch the lateinit mediaModel.
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        //初始化
        setupPlayer()
        //广告
        showAdBanners(ad_view, ad_view2)
    }

    //初始化
    @SuppressLint("SetTextI18n")
    private fun setupPlayer() {
        // 初始化音频管理器
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager?
        // 获取系统的最大音量
        maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!

        // 指定音频文件的路径
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()// 实现播放前的准备工作
        mediaPlayer.setOnPreparedListener {
            tv_end_time.text =
                MediaStoreHelper.formatDuration(mediaPlayer.duration)
            seek_bar_audio.max = mediaPlayer.duration
        }
        // On completion the button shows play again, and both the position and the bar rewind to
        // 0, so the next tap starts from the beginning.
        mediaPlayer.setOnCompletionListener {
            button_startPause.setImageResource(R.mipmap.ic_play)
            savedPosition = 0
            seek_bar_audio.progress = savedPosition
            mediaPlayer.seekTo(savedPosition)
        }
        button_startPause.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                //记住当前位置
                savedPosition = mediaPlayer.currentPosition
                button_startPause.setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause() // 暂停播放
            } else {
                //跳到指定位置
                mediaPlayer.seekTo(savedPosition)
                button_startPause.setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start() // 继续播放
                // Starts the polling loop again, because handleMessage stopped reposting as soon
                // as isPlaying turned false on the last pause.
                handler.updateProgress()
            }
        }
        //音量
        seekBar1.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // For example, progress 6 sets volumeScale to 2.0, the player gets 2.0 for both
                // channels and the label reads "2.0x".
                setVolumeFromProgress(progress)
                mediaPlayer.setVolume(volumeScale, volumeScale)
                text_speed.text = "$volumeScale" + "x"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        //拖拽进度条
        seek_bar_audio.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_start_time.text =
                    MediaStoreHelper.formatDuration(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                //拖动完毕之后置为false
                seeking = false
                // The drop position becomes savedPosition, so a later play or resume also seeks
                // here.
                savedPosition = seekBar.progress
                mediaPlayer.seekTo(savedPosition)
            }

        })
    }

    // 定义一个Handler用于刷新音乐播放进度
    private val handler = @SuppressLint("HandlerLeak")
    /**
     * The handler is built on the main looper, so handleMessage may update views directly.
     */
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (mediaPlayer.isPlaying) {
                savedPosition = mediaPlayer.currentPosition
                if (!seeking) {
                    //如果是拖动中，则不刷新seekbar，避免拖动跳跃现象
                    seek_bar_audio.progress = savedPosition
                }
                //每隔50毫秒重新发送消息，刷新seekBar
                postDelayed(runnable, 50)
            }
        }

        // Posting this runnable sends a new empty message, which closes the loop handleMessage,
        // then postDelayed, then updateProgress.
        private val runnable = Runnable { updateProgress() }
        fun updateProgress() {
            this.sendEmptyMessage(0)
        }
    }


    //开启FFMPEG 开始处理音频
    fun changeVolume() {
        val musicPath =
            App.getInstance().getMusicPath() + "/audio_volume_" + MediaFileUtils.createFileName() + FileUtils.getFileExtension(
                mediaModel.name
            )

        // GlobalScope.launch runs on the default dispatcher, so the FFmpeg run stays off the main
        // thread and is not tied to this activity's lifetime.
        GlobalScope.launch {

            com.coder.ffmpeg.jni.FFmpegCommand.runCmd(
                com.coder.ffmpeg.utils.changeVolume(mediaModel.path, volumeScale, musicPath),
                buildTask("音频音量修改", musicPath)
            )

        }
    }

    private fun buildTask(title: String, videoOutput: String): com.coder.ffmpeg.call.CommonCallBack {
        return object : com.coder.ffmpeg.call.CommonCallBack() {}
    }

    // 根据进度设置音量倍数
    fun setVolumeFromProgress(progress: Int) {
        // Progress values 0 to 10 map to fixed steps from 0.1 to 4.0; any other value leaves
        // volumeScale unchanged.
        when (progress) {
            0 -> volumeScale = 0.1f
            1 -> volumeScale = 0.2f
            2 -> volumeScale = 0.5f
            3 -> volumeScale = 0.75f
            4 -> volumeScale = 1.0f
            5 -> volumeScale = 1.5f
            6 -> volumeScale = 2.0f
            7 -> volumeScale = 2.5f
            8 -> volumeScale = 3.0f
            9 -> volumeScale = 3.5f
            10 -> volumeScale = 4.0f
        }
    }

    override fun onPause() {
        // The position is saved before pausing so that onResume can seek back to it; pausing also
        // ends the handler loop.
        savedPosition = mediaPlayer.currentPosition
        button_startPause.setImageResource(R.mipmap.ic_play)
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(savedPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending progress messages are removed before release, so handleMessage cannot query a
        // released player.
        handler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
    }

}
