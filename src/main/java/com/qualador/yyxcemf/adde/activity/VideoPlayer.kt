/*
 * Plays a saved video on top of BaseFunctionActivity. start passes the title and path as the
 * "Title" and "Video" extras, and initView shows the title. Playback starts on open, and saving
 * only makes the media store re-index the file that already exists, then closes the screen.
 */
package com.qualador.yyxcemf.adde.activity

import android.content.Context
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaStoreHelper
import com.zuoye.jinglin.luoxue.R
import org.jetbrains.anko.startActivity

/**
 * 播放已保存的相册视频
 */
class VideoPlayer : BaseFunctionActivity() {

    companion object {
        /**
         * These extra keys must match the ones read back, such as "Title" in initView.
         */
        fun start(context: Context, title: String, path: String) {
            context.startActivity<VideoPlayer>("Title" to title, "Video" to path)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_video_player

    override fun initView() {
        super.initView()
        findViewById<QMUITopBarLayout>(R.id.topBar)?.setTitle(intent.getStringExtra("Title") ?: "")
    }

    override fun shouldPlayOnStart(): Boolean = true

    // 视频已在相册中，只需通知媒体库
    override fun saveMedia() {
        MediaStoreHelper.refreshMedia(this, videoPath)
        Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show()
        finish()
    }
}
