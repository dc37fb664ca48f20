package com.qualador.yyxcemf.adde.activity

import android.Manifest
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.adapter.FilterAdapter
import com.qualador.yyxcemf.adde.adapter.TurnAdapter
import com.qualador.yyxcemf.adde.entity.FilterModel
import com.qualador.yyxcemf.adde.entity.WorkModel
import com.hw.photomovie.render.GLTextureView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.g.e_2
import com.qmuiteam.qmui.g.n
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerOptions
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R
import java.io.File

class MakeAlbumActivity : AdActivity(), com.hw.photomovie.k.a.a_2 {
    override fun getLayoutId(): Int {
        return R.layout.activity_make_album
    }

    private var renderer: com.hw.photomovie.render.b? = null
    private var player: com.hw.photomovie.c? = null
    private var movieSource: com.hw.photomovie.a<*>? = null

    // skips restarting playback in onResume after returning from the image picker
    private var skipResumeCheck = false

    private var musicPath: String? = null

    private var pickerLauncher: ActivityResultLauncher<PickerOptions>? = null

    private val selectedItems = ArrayList<com.hw.photomovie.e.b>()

    private var transitionType = com.hw.photomovie.b.b_2.HORIZONTAL_TRANS

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.resId2131231401).apply {
            n("音乐相册制作")
            j().setOnClickListener { finish() }
            this.l(R.mipmap.ic_complete, R.id.top_bar_right_image).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setOnClickListener {

                    if (selectedItems.isNotEmpty()) {
                        PermissionHelper.requestPermissions(
                            this@MakeAlbumActivity,
                            App.getContext().getString(R.string.permission_storage),
                            object : PermissionHelper.PermissionCallback {
                                override fun onGranted() {
                                    showAd()
                                }
                            },
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    } else {
                        showErrorTip(
                            this@MakeAlbumActivity.findViewById<QMUITopBarLayout>(R.id.resId2131231401),
                            "未选择图片"
                        )
                    }
                }
            }
        }
        pickerLauncher = registerForActivityResult(PickerMediaContract()) {
            if (it.isSuccess) {
                when (it.requestCode) {
                    R.id.qib_add -> {
                        if (selectedItems.isNotEmpty()) {
                            player?.D()
                        }
                        findViewById<ImageView>(R.id.resId2131231032).visibility = View.GONE

                        it.resultData.forEach { selectedItems.add(com.hw.photomovie.e.e_2(this, it.path, 2)) }
                        buildMovieFromSelection()
                    }
                    R.id.qib_music -> {
                        musicPath = it.resultData[0].path

                        player?.z(musicPath)
                        if (selectedItems.isNotEmpty())
                            player?.p()
                    }
                }
            }
        }
        initPlayer()
        setupFilterAndTurnLists()
        bindClickListeners()


    }

    private fun initPlayer() {
        val glRenderer = com.hw.photomovie.render.c(findViewById<GLTextureView>(R.id.resId2131230963))
        renderer = glRenderer

        val p = com.hw.photomovie.c(App.getContext())
        player = p
        p.y(glRenderer)
        p.x(this)
        p.w(true)
        p.A(object : com.hw.photomovie.c.f_2 {
            override fun a(moviePlayer: com.hw.photomovie.c, width: Int, height: Int) {
                runOnUiThread { player?.C() }
            }

            override fun c(moviePlayer: com.hw.photomovie.c, ratio: Float) {
            }

            override fun b(moviePlayer: com.hw.photomovie.c) {
            }
        })
    }

    private fun setupFilterAndTurnLists() {
        val filterAdapter = FilterAdapter(FilterModel.getAlbumModel()).apply {
            c0(com.chad.library.adapter.base.d.d_2 { _, _, position ->
                if (selectPosition(position)) {
                    renderer?.s(FilterModel.initFilter(getItem(position).getIcon()))
                }
            })
        }
        findViewById<RecyclerView>(R.id.resId2131231268).apply {
            layoutManager = LinearLayoutManager(this@MakeAlbumActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = filterAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        val turnAdapter = TurnAdapter().apply {
            c0(com.chad.library.adapter.base.d.d_2 { _, _, position ->
                if (selectPosition(position)) {
                    transitionType = getItem(position).getType()
                    if (selectedItems.isNotEmpty()) {
                        applyTransitionAndPlay()
                    }
                }
            })
        }
        findViewById<RecyclerView>(R.id.resId2131231272).apply {
            layoutManager = LinearLayoutManager(this@MakeAlbumActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = turnAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.resId2131231510).setOnClickListener {
            var target: RecyclerView = findViewById(R.id.resId2131231268)
            if (target.visibility != View.VISIBLE) {
                target = findViewById(R.id.resId2131231272)
                if (target.visibility != View.VISIBLE) {
                    return@setOnClickListener
                }
            }
            slideRecyclerOut(target)
        }
        findViewById<QMUIAlphaImageButton>(R.id.resId2131231210).setOnClickListener {
            hideAlbumPanel(findViewById(R.id.resId2131231268))
        }
        findViewById<QMUIAlphaImageButton>(R.id.resId2131231223).setOnClickListener {
            hideAlbumPanel(findViewById(R.id.resId2131231272))
        }
        findViewById<QMUIAlphaImageButton>(R.id.resId2131231211).setOnClickListener {
            pickerLauncher?.let {
                val pickerOptions = PickerOptions().apply {
                    pickAudio()
                    setRequestCode(R.id.qib_music)
                }
                it.launch(pickerOptions)
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.resId2131231198).setOnClickListener {
            skipResumeCheck = true
            pickerLauncher?.let {
                val pickerOptions = PickerOptions().apply {
                    setMaxCount(20)
                    setRequestCode(R.id.qib_add)
                }
                it.launch(pickerOptions)
            }
        }
    }

    private fun hideAlbumPanel(recyclerView: View) {
        findViewById<LinearLayout>(R.id.resId2131231057).visibility = View.GONE
        n.i(recyclerView, 200, null, true, e_2.BOTTOM_TO_TOP)
    }

    private fun applyTransitionAndPlay() {
        player?.D()
        movieSource = com.hw.photomovie.b.c(movieSource!!.f(), transitionType)
        player?.v(movieSource)
        if (!musicPath.isNullOrEmpty() && File(musicPath!!).exists()) {
            player?.z(musicPath)
        }
        player?.p()
    }

    private fun buildMovieFromSelection() {
        val input = com.hw.photomovie.e.d_2(selectedItems)
        movieSource = com.hw.photomovie.b.c(input, transitionType)
        player?.v(movieSource)
        if (!musicPath.isNullOrEmpty() && File(musicPath!!).exists()) {
            player?.z(musicPath)
        }
        player?.p()
    }

    private fun slideRecyclerOut(recyclerView: View) {
        n.j(recyclerView, 200, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.resId2131231057).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }, true, e_2.TOP_TO_BOTTOM)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUITopBarLayout>(R.id.resId2131231401).post {
            player?.o()

            showLoading("正在保存作品...")
            val recorder = com.hw.photomovie.i.b(this)
            val destFile = MediaFileUtils.createFile(App.getContext().getSavePath() + "/video_" + MediaFileUtils.getTimeStamp() + ".mp4")

            val textureView = findViewById<GLTextureView>(R.id.resId2131230963)
            var width = textureView.width
            var height = findViewById<GLTextureView>(R.id.resId2131230963).height
            width = if (width <= 1088) width else 1088
            height = if (height <= 1920) height else 1920
            // larger surfaces are recorded with a higher bit rate
            val bitRate = if (findViewById<GLTextureView>(R.id.resId2131230963).width * findViewById<GLTextureView>(R.id.resId2131230963).height <= 1500000) 4000000 else 8000000
            recorder.b(width, height, bitRate, 30, 1, destFile.absolutePath)
            val source = movieSource!!
            val src = com.hw.photomovie.b.c(source.f(), transitionType)
            val movieRenderer = com.hw.photomovie.render.b(renderer)
            movieRenderer.k(src)
            if (!TextUtils.isEmpty(musicPath)) {
                recorder.k(musicPath!!)
            }
            recorder.j(movieRenderer)
            recorder.l(object : com.hw.photomovie.i.b.c {
                override fun a(current: Int, total: Int) {
                    println("onRecordProgress: ${(current.toFloat() / total).times(100).toInt()}")
                }

                override fun b(success: Boolean) {
                    hideLoading()
                    if (recorder.f() != null) {
                        showErrorTip(
                            findViewById<QMUITopBarLayout>(R.id.resId2131231401),
                            "视频创建失败"
                        )
                    } else {
                        if (success) {
                            MediaStoreHelper.scanFile(mContext, destFile.absolutePath)
                            WorkModel().apply {
                                setPath(destFile.absolutePath)
                                save()
                            }
                            Toast.makeText(this@MakeAlbumActivity, "保存成功！可在系统相册查看~", Toast.LENGTH_SHORT).show()
                            finish()
                        } else {
                            showErrorTip(
                                findViewById<QMUITopBarLayout>(R.id.resId2131231401),
                                "视频创建失败"
                            )
                        }
                    }
                }

            })
        }

    }

    override fun a() {}
    override fun b() {}
    override fun d(progress: Int) {}
    override fun h() {}
    override fun k() {}

    override fun onDestroy() {
        selectedItems.clear()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        findViewById<GLTextureView>(R.id.resId2131230963).l()
    }

    override fun onResume() {
        super.onResume()
        findViewById<GLTextureView>(R.id.resId2131230963).m()
        if (selectedItems.isNotEmpty() && !skipResumeCheck) {
            val currentPlayer = player
            if (currentPlayer != null && !currentPlayer.l()) {
                player?.p()
            }
        }
        skipResumeCheck = false
    }

    override fun x() {
        var target: RecyclerView = findViewById(R.id.resId2131231268)
        if (target.visibility != View.VISIBLE) {
            target = findViewById(R.id.resId2131231272)
            if (target.visibility != View.VISIBLE) {
                super.x()
                return
            }
        }
        slideRecyclerOut(target)
    }
}
