/*
 * Lets the user pick up to five audio files, trim each one and set its volume in its own row, then
 * mix them into one MP3. A pick fills pickedMedia and mergeList in the same order as the rows in
 * ll_music_list, and the row listeners find rows by that shared index. The save button checks each
 * trim, asks for storage permission and starts an ad. When the ad closes, restartMixing exports
 * each trimmed clip through FFmpeg, one after another, and mixTracks then joins them, deletes the
 * temp files and closes the screen.
 */
package com.qualador.yyxcemf.adde.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.qualador.yyxcemf.adde.App
import com.zuoye.jinglin.luoxue.R
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.entity.MergeModel
import com.qualador.yyxcemf.adde.view.CropView1
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerOptions
import com.quexin.pickmedialib.permission.PermissionHelper
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlin.concurrent.thread

@SuppressLint("SetTextI18n")
class MixActivity : AdActivity() {

    /**
     * These lists are internal so the row listeners can reach them. pickedMedia, mergeList and the
     * row views must stay in the same order, because removal and playback look rows up by
     * position.
     */
    internal val pickedMedia = ArrayList<MediaModel>()
    internal val mergeList = ArrayList<MergeModel>()
    /**
     * Holds the paths of the exported clips for the current mix. convertItem fills it in index
     * order, and mixTracks uses the paths as the amix inputs.
     */
    internal val tempFiles = ArrayList<String>()
    /**
     * Holds the active FFmpeg run so that onDestroy can dispose it.
     */
    private var subscriber: RxFFmpegSubscriber? = null

    override fun getLayoutId(): Int = com.zuoye.jinglin.luoxue.R.layout.activity_mix

    override fun initView() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("混音")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // Swipe-back is turned off only when the content root is wrapped in a SwipeBackLayout;
        // otherwise nothing changes.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            val mSwipeBackLayout =
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout
            mSwipeBackLayout.setEnableSwipeBack(false)
        }
        setupPickerAndButtons()
        showAdBanners(
            findViewById<FrameLayout>(R.id.viewBanner),
            findViewById<ViewGroup>(com.zuoye.jinglin.luoxue.R.id.bannerView2)
        )
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Mixing starts here after the ad, not straight from the save button. Posting to the top
        // bar runs it on a later main-loop pass instead of inside the close callback.
        findViewById<View>(R.id.topBar).post { restartMixing() }
    }

    private fun setupPickerAndButtons() {
        // The launcher is registered once and reused by every tap on btnAdd.
        val pickLauncher = registerForActivityResult(PickerMediaContract()) { res ->
            if (res.isSuccess) {
                pickedMedia.run {
                    clear()
                    addAll(res.mediaList)
                }
                // A successful pick replaces the whole selection. The old players are released
                // before their models are dropped, and then one MergeModel is built for each
                // picked item, in pick order.
                mergeList.forEach { it.mediaPlayer?.release() }
                mergeList.clear()
                pickedMedia.forEach { mergeList.add(MergeModel(it)) }
                rebuildMusicList()
            }
        }
        findViewById<View>(R.id.btnAdd).setOnClickListener {
            pickLauncher.launch(PickerOptions().apply {
                audio()
                setMaxCount(5)
                // The current list is passed in as already selected, so the result is the full new
                // set, with at most five items.
                selected(pickedMedia)
            })
        }
        findViewById<View>(R.id.qib_save).setOnClickListener {
            // Each clip must be at least 1000 ms long. For example, start 500 and end 1200 give
            // 700, which shows a tip and does not ask for permission.
            val allValid = mergeList.all { it.endTime - it.startTime >= 1000 }
            if (allValid) {
                PermissionHelper.requestPermissions(
                    this,
                    App.getInstance().getString(com.zuoye.jinglin.luoxue.R.string.permission_storage),
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            startAd()
                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                showNormalTip(findViewById(R.id.topBar), "裁剪时长最短1秒钟")
            }
        }
    }

    internal fun restartMixing() {
        showLoading("混合中")
        // The list is cleared first so that paths left from an earlier run do not become amix
        // inputs.
        tempFiles.clear()
        convertItem(0)
    }

    // 按裁剪区间和音量逐个导出临时文件，全部完成后再混音
    internal fun convertItem(index: Int) {
        // The name depends only on the index, so each run overwrites the files of the run before.
        // The path is recorded before FFmpeg starts.
        val dest = "${App.getInstance().tempPath}/temp$index.mp3"
        tempFiles.add(dest)
        val mergeModel = mergeList[index]
        val commands = RxFFmpegCommandList()
        commands.append("-i")
        commands.append(mergeModel.mediaModel.path)
        commands.append("-ss")
        // Times are kept in milliseconds, but FFmpeg takes seconds: start 2500 and end 7000 become
        // -ss 2.5 -t 4.5.
        commands.append((mergeModel.startTime / 1000.0).toString())
        commands.append("-t")
        commands.append(((mergeModel.endTime - mergeModel.startTime) / 1000.0).toString())
        commands.append("-af")
        commands.append("volume=${mergeModel.volume}")
        commands.append(dest)
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Each finish starts the next index, so clips are exported strictly one at a time.
                // After the last clip, the mix begins.
                if (index + 1 >= mergeList.size) {
                    mixTracks()
                } else {
                    convertItem(index + 1)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-change-progress: $progress")
            }

            override fun onCancel() {
                println("Mix-change-onCancel")
            }

            override fun onError(message: String?) {
                // An error ends the chain: later clips are not exported and the mix does not run.
                hideLoading()
                showErrorTip(findViewById(R.id.topBar), "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(subscriber!!)
    }

    internal fun mixTracks() {
        val outputPath = "${App.getInstance().musicPath}/${MediaFileUtils.createFileName()}.mp3"
        val commands = RxFFmpegCommandList()
        // Each temp file becomes one -i input, in row order.
        tempFiles.forEach { commands.append("-i"); commands.append(it) }
        commands.append("-filter_complex")
        // If rb_mix1 is checked, the output runs as long as the longest clip; otherwise it stops
        // at the shortest. Three clips give amix=inputs=3:duration=longest.
        val duration =
            if (findViewById<RadioButton>(R.id.rb_mix1).isChecked) "longest" else "shortest"
        commands.append("amix=inputs=${tempFiles.size}:duration=$duration")
        commands.append("-f")
        commands.append("mp3")
        commands.append(outputPath)

        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // 在后台删除临时文件，再回到主线程收尾
                thread {
                    tempFiles.forEach { MediaFileUtils.deleteFile(it) }
                    runOnUiThread {
                        hideLoading()
                        MediaStoreHelper.refreshMedia(mContext, outputPath)
                        Toast.makeText(this@MixActivity, "已保存", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-progress: $progress")
            }

            override fun onCancel() {
                println("Mix-onCancel")
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(findViewById(R.id.topBar), "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(subscriber!!)
    }

    internal fun rebuildMusicList() {
        findViewById<LinearLayout>(R.id.ll_music_list).removeAllViews()
        mergeList.forEachIndexed { index, model ->
            val itemView = LayoutInflater.from(this).inflate(
                com.zuoye.jinglin.luoxue.R.layout.item_music1,
                findViewById<LinearLayout>(R.id.ll_music_list),
                false
            )
            // Odd rows get the second set of crop images and a different color, so that
            // neighbouring rows alternate.
            if (index % 2 == 1) {
                itemView.findViewById<CropView1>(R.id.cropView).setCropMusicResource(com.zuoye.jinglin.luoxue.R.mipmap.ic_crop_music2)
                itemView.findViewById<CropView1>(R.id.cropView)
                    .setCropLeftResource(com.zuoye.jinglin.luoxue.R.mipmap.ic_crop_slider_left2)
                itemView.findViewById<CropView1>(R.id.cropView)
                    .setCropRightResource(com.zuoye.jinglin.luoxue.R.mipmap.ic_crop_slider_right2)
                itemView.findViewById<CropView1>(R.id.cropView).setViewColor(Color.parseColor("#FB476A"))
            }
            itemView.findViewById<CropView1>(R.id.cropView).post(RefreshCropRunnable(itemView))
            itemView.findViewById<TextView>(R.id.tv_title1).text = model.mediaModel.name
            // Each row gets its own player, prepared synchronously on this thread before the row
            // is added. Its listeners receive the model and the row view.
            val mp = MediaPlayer().apply {
                setDataSource(model.mediaModel.path)
                isLooping = false
                prepare()
                setOnPreparedListener(MixPreparedListener(model, itemView))
                setOnCompletionListener(MixCompletionListener(itemView))
            }
            model.mediaPlayer = mp
            itemView.findViewById<QMUIAlphaImageButton>(R.id.btnDelete)
                .setOnClickListener(RemoveItemListener(model, this))
            itemView.findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                .setOnClickListener(PlayToggleListener(model, itemView, this))
            itemView.findViewById<SeekBar>(R.id.sb_volume)
                .setOnSeekBarChangeListener(MixVolumeListener(model, itemView))
            // The divider is hidden only on the first row.
            itemView.findViewById<View>(R.id.v_line).visibility = if (index > 0) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ll_music_list).addView(itemView)
        }
        // A mix needs at least two tracks, so the save controls show only when there are two or
        // more rows.
        if (findViewById<LinearLayout>(R.id.ll_music_list).childCount < 2) {
            findViewById<LinearLayout>(R.id.ll_mix_save).visibility = View.GONE
            findViewById<ImageButton>(R.id.qib_save).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_mix_save).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.qib_save).visibility = View.VISIBLE
        }
    }

    /**
     * Called after a row is removed, because the row that becomes first would otherwise still show
     * its divider.
     */
    internal fun updateDividers() {
        for (i in 0 until findViewById<LinearLayout>(R.id.ll_music_list).childCount) {
            findViewById<LinearLayout>(R.id.ll_music_list).getChildAt(i).findViewById<View>(R.id.v_line).visibility = if (i > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Players are matched to rows by index. Each playing track is paused and its row's button
        // is set back to the play icon.
        mergeList.forEachIndexed { index, model ->
            model.mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    player.pause()
                    val view = findViewById<LinearLayout>(R.id.ll_music_list).getChildAt(index)
                    view.findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                        .setImageResource(com.zuoye.jinglin.luoxue.R.mipmap.ic_play1)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the run stops its callbacks from reaching a destroyed activity. Each remaining
        // player is then released.
        subscriber?.dispose()
        mergeList.forEach { it.mediaPlayer?.release() }
    }
}
