/*
 * Lets the user choose a music track, trim it with a range view and mix that range into the
 * current video's audio through FFmpeg. loadAudio resets the one shared MediaPlayer to the track,
 * reads its duration, hands it to CutAudioView and starts the first mix. After that, each range
 * change updates the labels and time fields and reschedules the shared remix runnable. Each mix
 * deletes the previous output, builds a new path and runs the command. onProcessFinish plays the
 * result, and onProcessError shows a dialog that only its button can dismiss.
 */
package com.qualador.yyxcemf.adde.activity

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.entity.AudioModel
import com.qualador.yyxcemf.adde.view.CutAudioView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaStoreHelper
import com.zuoye.jinglin.luoxue.R

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke

import org.jetbrains.anko.startActivity

@SuppressLint("SetTextI18n")
class DubActivity : BaseFunctionActivity() {
    /**
     * Path of the chosen music; set by loadAudio and passed to FFmpeg as the second input.
     */
    private var musicPath = ""
    /**
     * Path of the latest mix output; handed to deleteFile before every remix, then replaced, and
     * later registered by saveMedia.
     */
    private var outputPath: String? = ""
    /**
     * Trim range in milliseconds, as reported by CutAudioView; mixAudio turns both into seconds
     * for FFmpeg.
     */
    private var trimStart = 0
    private var trimEnd = 0
    /**
     * Reset on every loadAudio so the prepared callback sets up the range view and runs the first
     * mix only once per loaded track.
     */
    private var prepared = false
    /**
     * One player is reused for every track and released in onDestroy.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * A single Runnable instance, so removeCallbacks can cancel a mix that is still pending.
     */
    private val remix = Runnable { mixAudio() }

    override fun getLayoutId(): Int =
        R.layout.activity_fun_dub

    /**
     * If the base class supplies an audioModel, it is loaded at once, and that starts a mix; the
     * progress dialog shown here is dismissed in onProcessFinish.
     */
    override fun initViews() {
        super.initViews()
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle( "添加配音")
        showProgressDialog("处理中", 0)
        showAdBanners(findViewById<FrameLayout>(R.id.ly_banner), findViewById<FrameLayout>(R.id.bannerView))
        // Tapping anywhere on the music row acts like the add-music button.
        findViewById<LinearLayout>(R.id.ly_music).setOnClickListener { findViewById<QMUIAlphaImageButton>(R.id.qib_add_music).performClick() }
        audioModel?.let {
            loadAudio(it)
        }
    }

    /**
     * Swaps the add button for the music panel, points the player at the new file and prepares it.
     */
    private fun loadAudio(model: AudioModel) {
        musicPath = model.url
        prepared = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_add_music).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.cl_music).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_music).setText(model.title)

        // Deferred with post so refreshView runs on a later main-thread pass, after the visibility
        // changes above.
        findViewById<CutAudioView>(R.id.cav).post {
            findViewById<CutAudioView>(R.id.cav).refreshView()
        }
        // MediaPlayer needs reset before setDataSource when it already holds an earlier track.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(musicPath)
        mediaPlayer.setOnPreparedListener { player ->
            if (!prepared) {
                findViewById<TextView>(R.id.tv_time1).setText("00:00")
                findViewById<TextView>(R.id.tv_time2).setText(MediaStoreHelper.formatDuration(player.getDuration()))
                // Each drag moves the player to a new start and updates both labels. It then
                // cancels any pending mix and posts a new one, so the mix runs only 500 ms after
                // the last change; moving the start to 3000 then 4000 within half a second gives
                // one mix from 4.0 s.
                findViewById<CutAudioView>(R.id.cav).setListener(player.getDuration(),
                    CutAudioView.Listener { start, end ->
                        if (trimStart != start) {
                            trimStart = start
                            mediaPlayer.seekTo(start);
                        }
                        if (trimEnd != end) {
                            trimEnd = end
                        }
                        findViewById<TextView>(R.id.tv_time1).setText(MediaStoreHelper.formatDuration(start))
                        findViewById<TextView>(R.id.tv_time2).setText(MediaStoreHelper.formatDuration(end))
                        findViewById<CutAudioView>(R.id.cav).removeCallbacks(remix)
                        findViewById<CutAudioView>(R.id.cav).postDelayed(remix, 500)
                    })
                // The first mix covers the whole track; with a 60000 ms duration it gets -ss 0.0
                // -t 60.0.
                trimEnd = player.getDuration()
                prepared = true
                mixAudio()
            }
        }
        mediaPlayer.prepare()
    }

    private fun mixAudio() {
        MediaFileUtils.deleteFile(outputPath)
        // The output keeps the video's extension; a video path ending ".mp4" gives
        // "/VID_<name>.mp4" in the movies folder.
        outputPath = App.getInstance().moviesPath + "/VID_" + MediaFileUtils.createFileName() +
                videoPath.substring(videoPath.lastIndexOf("."))

        // Mix the video's own audio with the selected music, copying the video stream unchanged
        val commandList = RxFFmpegCommandList()
        commandList.append("-i").append(videoPath)
        // Given before the second -i, -ss and -t apply only to the music input; trimStart 2500 and
        // trimEnd 10000 give -ss 2.5 -t 7.5.
        commandList.append("-ss").append((trimStart / 1000.0).toString()).append("-t").append(
            ((trimEnd - trimStart) / 1000.0).toString()
        )
        commandList.append("-i").append(musicPath)
        // duration=first makes the mix last as long as the video's own audio, however long the
        // trimmed music is.
        commandList.append("-filter_complex")
            .append("[0:a][1:a]amix=inputs=2:duration=first[aout]")
            .append("-map").append("[aout]")
            .append("-c:v").append("copy")
            .append("-map").append("0:v:0")
        commandList.append(outputPath)

        // Runs the argument list through RxFFmpeg; the outcome goes to the subscriber that
        // createSubscriber builds for this outputPath.
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .subscribeWith(createSubscriber(outputPath))
    }

    /**
     * Registers the current mix with the media store and closes the screen; while outputPath is
     * null it does nothing.
     */
    override fun saveMedia() {
        if (outputPath != null) {
            MediaStoreHelper.refreshMedia(mContext, outputPath)
            Toast.makeText(this, "导出成功~", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Cancels any pending remix and frees the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<CutAudioView>(R.id.cav).removeCallbacks(remix)
        mediaPlayer.release()
    }

    override fun onProcessFinish(savePath: String) {
        dismissProgressDialog()
        playVideo(savePath)
    }

    /**
     * Falls back to a fixed message when the error text is null or empty; the dialog cannot be
     * cancelled by back or an outside tap.
     */
    override fun onProcessError(errorMessage: String?) {
        val builder = QMUIDialog.MessageDialogBuilder(mContext)
        builder.setMessage(if (errorMessage.isNullOrEmpty()) "添加音乐失败，视频或音频有误或格式不支持！" else errorMessage)
        builder.setCanceledOnTouchOutside(false)
        builder.setCancelable(false)
        builder.addAction("确定", DubDismissListener).show()
    }

    private object DubDismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }

    }

    companion object {
        /**
         * Does nothing for a null context; otherwise passes the video path as "Video" and the
         * audio as "model".
         */
        fun start(context: Context?, path: String, model: AudioModel) {
            if (context != null) {
                context.startActivity<DubActivity>("Video" to path, "model" to model)
            }
        }
    }
}
