/*
 * Lets the user pick up to five audio files, shows one row per file with a preview player, volume
 * bar, trim view and delete button, then joins the trimmed segments in list order into a single
 * MP3. Picking fills mergeList and rebuildMusicList builds the rows. Saving checks count and
 * segment length, asks for storage permission, then calls startAd. onAdClosed, which AdActivity
 * calls after the ad or when no ad is shown, posts mergeAudio. mergeAudio builds one FFmpeg filter
 * graph and runs it through RxFFmpeg. Row views in musicList and models in mergeList share the
 * same index throughout.
 */
package com.qualador.yyxcemf.adde.activity

import android.Manifest
import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.entity.MergeModel
import com.qualador.yyxcemf.adde.view.CropView1
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerOptions
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.util.Locale

/**
 * 音乐合并：按顺序拼接多个音频，每段可裁剪、调音量
 */
@SuppressLint("SetTextI18n")
class MergeActivity : AdActivity() {

    /**
     * Order here is both the merge order and the child order of musicList. togglePlay, removeItem
     * and onPause find a row by its index in this list, so the two must be changed together.
     */
    private val mergeList = ArrayList<MergeModel>()
    /**
     * Held so onDestroy can dispose the running merge and stop its callbacks reaching a destroyed
     * activity.
     */
    private var subscriber: RxFFmpegSubscriber? = null
    private lateinit var topBar: QMUITopBarLayout
    private lateinit var musicList: LinearLayout
    private lateinit var saveButton: View

    override fun getLayoutId(): Int = R.layout.activity_merge

    override fun initView() {
        topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        musicList = findViewById<LinearLayout>(R.id.ll_music_list)!!
        saveButton = findViewById<View>(R.id.qib_save)!!
        topBar.setTitle("音乐合并")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        // registerForActivityResult only works if it is called before the activity is started, so
        // this relies on initView running during creation.
        val pickLauncher = registerForActivityResult(PickerMediaContract()) { res ->
            if (res.isSuccess) {
                // Each new pick replaces the whole list, so the old players are released before
                // their models are dropped; otherwise their native players would stay allocated.
                releasePlayers()
                mergeList.clear()
                res.mediaList.forEach { mergeList.add(MergeModel(it)) }
                rebuildMusicList()
            }
        }
        findViewById<View>(R.id.btnAdd)!!.setOnClickListener {
            pickLauncher.launch(PickerOptions().apply {
                audio()
                // At most five files can be picked, and fewer than two leave the save button
                // hidden.
                setMaxCount(5)
            })
        }
        saveButton.setOnClickListener {
            if (mergeList.size < 2) {
                showNormalTip(topBar, "请至少选择两个音频")
            } else if (mergeList.any { it.endTime - it.startTime < 1000 }) {
                showNormalTip(topBar, "裁剪时长最短1秒钟")
            } else {
                PermissionHelper.requestPermissions(
                    this,
                    App.getInstance().getString(R.string.permission_storage),
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            // Merging is not started here: startAd ends in onAdClosed, which posts
                            // mergeAudio.
                            startAd()
                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
        showAdBanners(findViewById<FrameLayout>(R.id.viewBanner), findViewById<ViewGroup>(R.id.bannerView2))
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posting defers the merge until the ad callback that called this has returned.
        topBar.post { mergeAudio() }
    }

    /**
     * Inflates one row per model in list order and prepares its MediaPlayer synchronously, so a
     * slow or bad file blocks here until prepare returns or throws.
     */
    private fun rebuildMusicList() {
        musicList.removeAllViews()
        mergeList.forEach { model ->
            val itemView = LayoutInflater.from(this).inflate(R.layout.item_merge, musicList, false)
            itemView.findViewById<TextView>(R.id.tv_title1)!!.text = model.mediaModel.name
            val cropView = itemView.findViewById<CropView1>(R.id.crop_view1)!!
            // Deferred with post so it runs after this loop has added the row to musicList.
            cropView.post { cropView.refreshView() }
            val player = MediaPlayer()
            model.mediaPlayer = player
            player.setOnPreparedListener(MergePreparedListener(model, itemView))
            player.setOnCompletionListener(MergeCompletionListener(itemView))
            try {
                player.setDataSource(model.mediaModel.path)
                player.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
                player.release()
                model.mediaPlayer = null
                Toast.makeText(this, "音频有误：" + model.mediaModel.name, Toast.LENGTH_SHORT).show()
            }
            itemView.findViewById<View>(R.id.ib_play1)!!.setOnClickListener { togglePlay(model) }
            itemView.findViewById<SeekBar>(R.id.sb_volume)!!.setOnSeekBarChangeListener(MergeVolumeListener(model, itemView))
            itemView.findViewById<View>(R.id.btnDelete)!!.setOnClickListener { removeItem(model) }
            musicList.addView(itemView)
        }
        updateSaveButton()
    }

    /**
     * Keeps at most one preview playing. If A is playing and B's button is pressed, the loop
     * pauses A and starts B. Pressing the playing row's own button only pauses it.
     */
    private fun togglePlay(model: MergeModel) {
        mergeList.forEachIndexed { index, item ->
            val player = item.mediaPlayer ?: return@forEachIndexed
            // The row is looked up by its mergeList index, so this depends on the lists being in
            // sync.
            val button = musicList.getChildAt(index).findViewById<QMUIAlphaImageButton>(R.id.ib_play1)!!
            if (item === model && !player.isPlaying) {
                player.start()
                button.setImageResource(R.mipmap.ic_pause1)
            } else if (player.isPlaying) {
                player.pause()
                button.setImageResource(R.mipmap.ic_play1)
            }
        }
    }

    /**
     * Removes the model and the view at the same index so the two lists stay aligned, releasing
     * the player first; a model not in the list is ignored.
     */
    private fun removeItem(model: MergeModel) {
        val index = mergeList.indexOf(model)
        if (index < 0) return
        model.mediaPlayer?.release()
        model.mediaPlayer = null
        mergeList.removeAt(index)
        musicList.removeViewAt(index)
        updateSaveButton()
    }

    private fun updateSaveButton() {
        // With fewer than two items the button is hidden, so the count check in the save click
        // only catches the case where it is visible.
        saveButton.visibility = if (mergeList.size < 2) View.GONE else View.VISIBLE
    }

    // 每段按裁剪区间截取、调整音量并统一为 44.1kHz 立体声，再按顺序拼接
    private fun mergeAudio() {
        showLoading("合并中")
        // The output goes under App's music path with a generated name; the .mp3 extension is what
        // makes FFmpeg choose the MP3 format.
        val outputPath = App.getInstance().musicPath + "/" + MediaFileUtils.createFileName() + ".mp3"
        val commands = RxFFmpegCommandList()
        val filter = StringBuilder()
        mergeList.forEachIndexed { index, model ->
            commands.append("-i")
            commands.append(model.mediaModel.path)
            // For two inputs trimmed 1.5–10 s at volume 0.8 the graph reads
            // "[0:a]atrim=start=1.500:end=10.000,asetpts=PTS-STARTPTS,volume=0.80,aresample=44100,aformat=channel_layouts=stereo[a0];[1:a]…[a1];[a0][a1]concat=n=2:v=0:a=1[out]".
            // Locale.US keeps a dot as the decimal point, because a comma would break the filter
            // syntax. asetpts restarts each segment's timestamps at zero. aresample and aformat
            // give every segment the same rate and layout, which concat needs.
            filter.append(
                String.format(
                    Locale.US,
                    "[%d:a]atrim=start=%.3f:end=%.3f,asetpts=PTS-STARTPTS,volume=%.2f,aresample=44100,aformat=channel_layouts=stereo[a%d];",
                    index, model.startTime / 1000.0, model.endTime / 1000.0, model.volume, index
                )
            )
        }
        // Labels are joined in list order, and that order is the order of the output.
        mergeList.indices.forEach { filter.append("[a$it]") }
        filter.append("concat=n=${mergeList.size}:v=0:a=1[out]")
        commands.append("-filter_complex")
        commands.append(filter.toString())
        // Only the concatenated [out] stream is written to the file.
        commands.append("-map")
        commands.append("[out]")
        commands.append(outputPath)

        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // The media store is refreshed so the new file shows up in other apps before the
                // screen closes.
                MediaStoreHelper.refreshMedia(mContext, outputPath)
                Toast.makeText(this@MergeActivity, "已保存", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-onCancel")
            }

            // Loading is hidden and the activity stays open, so the user can change the list and
            // try again.
            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        // The subscriber is kept in the field so onDestroy can dispose it.
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(subscriber!!)
    }

    /**
     * Players are set to null after release so later loops skip them instead of touching a
     * released player.
     */
    private fun releasePlayers() {
        mergeList.forEach {
            it.mediaPlayer?.release()
            it.mediaPlayer = null
        }
    }

    /**
     * Playing previews are paused and their icons reset when the screen leaves the foreground. The
     * players stay prepared, so the user can press play again.
     */
    override fun onPause() {
        super.onPause()
        mergeList.forEachIndexed { index, model ->
            val player = model.mediaPlayer
            if (player != null && player.isPlaying) {
                player.pause()
                musicList.getChildAt(index).findViewById<QMUIAlphaImageButton>(R.id.ib_play1)!!.setImageResource(R.mipmap.ic_play1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriber?.dispose()
        releasePlayers()
    }
}
