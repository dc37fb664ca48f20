/*
 * Builds a music photo album video: the user picks images and optionally a soundtrack, previews
 * them as a looping PhotoMovie with a chosen filter and transition, and records the result to an
 * MP4. Picker results add to selectedItems and rebuild movieSource, which is then set on the
 * player and prepared; the prepared callback starts playback. The filter list only changes the
 * renderer's filter, while the transition list rebuilds the movie from the current photo source.
 * Saving goes through the storage permission and then startAd, and the recording itself runs in
 * onAdClosed from movieSource, transitionType and musicPath.
 */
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
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hw.photomovie.render.GLTextureView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerOptions
import com.quexin.pickmedialib.permission.PermissionHelper
import com.zuoye.jinglin.luoxue.R
import java.io.File

/**
 * Also acts as the player's movie listener, though every listener callback here is empty.
 */
class MakeAlbumActivity : AdActivity(), com.hw.photomovie.timer.IMovieTimer.MovieListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_make_album
    }

    /**
     * Preview renderer drawing into the GLTextureView resId2131230963; it receives the filter
     * choice and is passed to the recorder when saving.
     */
    private var renderer: com.hw.photomovie.render.GLSurfaceMovieRenderer? = null
    private var player: com.hw.photomovie.PhotoMoviePlayer? = null
    /**
     * The current movie. It is null until the first image pick, and applyTransitionAndPlay and
     * onAdClosed dereference it with !!.
     */
    private var movieSource: com.hw.photomovie.PhotoMovie<*>? = null

    // skips restarting playback in onResume after returning from the image picker
    private var skipResumeCheck = false

    /**
     * Path of the chosen audio, or null until one is picked.
     */
    private var musicPath: String? = null

    private var pickerLauncher: ActivityResultLauncher<PickerOptions>? = null

    /**
     * Accumulates images across picks; nothing here removes single items, and it is cleared only
     * in onDestroy.
     */
    private val selectedItems = ArrayList<com.hw.photomovie.model.PhotoData>()

    private var transitionType = com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.resId2131231401).apply {
            setTitle("音乐相册制作")
            addLeftBackImageButton().setOnClickListener { finish() }
            this.addRightImageButton(R.mipmap.ic_complete, R.id.top_bar_right_image).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setOnClickListener {

                    // Saving needs at least one image. Once write permission is granted, startAd
                    // is called, and recording only starts later, in onAdClosed.
                    if (selectedItems.isNotEmpty()) {
                        PermissionHelper.requestPermissions(
                            this@MakeAlbumActivity,
                            App.getInstance().getString(R.string.permission_storage),
                            object : PermissionHelper.PermissionCallback {
                                override fun onGranted() {
                                    startAd()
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
        // Both pickers share this launcher and are told apart by the requestCode set when
        // launching. Failed or cancelled results are ignored.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) {
            if (it.isSuccess) {
                when (it.requestCode) {
                    R.id.qib_add -> {
                        // If a movie was already built, it is stopped before rebuilding, because
                        // the new picks are appended to the earlier ones.
                        if (selectedItems.isNotEmpty()) {
                            player?.stop()
                        }
                        findViewById<ImageView>(R.id.resId2131231032).visibility = View.GONE

                        // Each picked file becomes a SimplePhotoData added to the existing
                        // selection, so a second pick of 3 images after 5 gives a movie of 8.
                        it.mediaList.forEach { selectedItems.add(com.hw.photomovie.model.SimplePhotoData(this, it.path, 2)) }
                        buildMovieFromSelection()
                    }
                    R.id.qib_music -> {
                        // Only the first returned item is used as the soundtrack.
                        musicPath = it.mediaList[0].path

                        player?.setMusic(musicPath)
                        // With no images there is no data source yet, so the music is only stored.
                        // The next prepare picks it up through buildMovieFromSelection.
                        if (selectedItems.isNotEmpty())
                            player?.prepare()
                    }
                }
            }
        }
        initPlayer()
        setupFilterAndTurnLists()
        bindClickListeners()


    }

    /**
     * Wires the player to the texture-view renderer and to this activity, and sets it to loop.
     * Playback starts only from onPrepared, so every prepare call leads to an automatic start.
     */
    private fun initPlayer() {
        val glRenderer = com.hw.photomovie.render.GLTextureMovieRender(findViewById<GLTextureView>(R.id.resId2131230963))
        renderer = glRenderer

        val p = com.hw.photomovie.PhotoMoviePlayer(App.getInstance())
        player = p
        p.setMovieRenderer(glRenderer)
        p.setMovieListener(this)
        p.setLoop(true)
        p.setOnPreparedListener(object : com.hw.photomovie.PhotoMoviePlayer.OnPreparedListener {
            override fun onPrepared(moviePlayer: com.hw.photomovie.PhotoMoviePlayer, width: Int, height: Int) {
                // start is posted to the UI thread rather than called directly inside the
                // callback.
                runOnUiThread { player?.start() }
            }

            override fun onPreparing(moviePlayer: com.hw.photomovie.PhotoMoviePlayer, ratio: Float) {
            }

            override fun onError(moviePlayer: com.hw.photomovie.PhotoMoviePlayer) {
            }
        })
    }

    private fun setupFilterAndTurnLists() {
        val filterAdapter = FilterAdapter(FilterModel.getAlbumModel()).apply {
            setOnItemClickListener(OnItemClickListener { _, _, position ->
                if (setCheckedPosition(position)) {
                    renderer?.setMovieFilter(FilterModel.initFilter(getItem(position).getIcon()))
                }
            })
        }
        findViewById<RecyclerView>(R.id.resId2131231268).apply {
            layoutManager = LinearLayoutManager(this@MakeAlbumActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = filterAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        val turnAdapter = TurnAdapter().apply {
            setOnItemClickListener(OnItemClickListener { _, _, position ->
                if (setCheckedPosition(position)) {
                    // The transition is always remembered, so a movie built later uses it. The
                    // preview is rebuilt only when images already exist, which also guarantees
                    // that movieSource is set.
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
        // Closes whichever option list is showing, checking the filter list first. If neither is
        // visible, the click does nothing; doOnBackPressed uses the same check.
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
        // The music picker does not set skipResumeCheck, unlike the image picker.
        findViewById<QMUIAlphaImageButton>(R.id.resId2131231211).setOnClickListener {
            pickerLauncher?.let {
                val pickerOptions = PickerOptions().apply {
                    audio()
                    setRequestCode(R.id.qib_music)
                }
                it.launch(pickerOptions)
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.resId2131231198).setOnClickListener {
            // Set before launching so that the onResume after the picker returns does not prepare
            // the player a second time; the picker callback rebuilds and prepares it itself.
            skipResumeCheck = true
            pickerLauncher?.let {
                val pickerOptions = PickerOptions().apply {
                    // The limit of 20 applies to each launch; because results are appended, the
                    // total can grow past it.
                    setMaxCount(20)
                    setRequestCode(R.id.qib_add)
                }
                it.launch(pickerOptions)
            }
        }
    }

    /**
     * Hides the panel resId2131231057 and slides the given list in. slideRecyclerOut reverses
     * this, showing the panel again once its animation ends.
     */
    private fun hideAlbumPanel(recyclerView: View) {
        findViewById<LinearLayout>(R.id.resId2131231057).visibility = View.GONE
        QMUIViewHelper.slideIn(recyclerView, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
    }

    private fun applyTransitionAndPlay() {
        player?.stop()
        // Reuses the photo source of the current movie instead of selectedItems, so only the
        // transition changes.
        movieSource = com.hw.photomovie.PhotoMovieFactory.generatePhotoMovie(movieSource!!.photoSource, transitionType)
        player?.setDataSource(movieSource)
        // Music is re-applied only if the file still exists on disk.
        if (!musicPath.isNullOrEmpty() && File(musicPath!!).exists()) {
            player?.setMusic(musicPath)
        }
        player?.prepare()
    }

    /**
     * Creates a new PhotoSource from the whole accumulated selection, then sets the source and
     * music and prepares. Playback starts from onPrepared.
     */
    private fun buildMovieFromSelection() {
        val input = com.hw.photomovie.model.PhotoSource(selectedItems)
        movieSource = com.hw.photomovie.PhotoMovieFactory.generatePhotoMovie(input, transitionType)
        player?.setDataSource(movieSource)
        if (!musicPath.isNullOrEmpty() && File(musicPath!!).exists()) {
            player?.setMusic(musicPath)
        }
        player?.prepare()
    }

    private fun slideRecyclerOut(recyclerView: View) {
        QMUIViewHelper.slideOut(recyclerView, 200, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.resId2131231057).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted to the top bar's queue so the recording setup runs in a later UI message after
        // the ad closes.
        findViewById<QMUITopBarLayout>(R.id.resId2131231401).post {
            player?.pause()

            showLoading("正在保存作品...")
            val recorder = com.hw.photomovie.record.GLMovieRecorder(this)
            val destFile = MediaFileUtils.createFile(App.getInstance().getMoviesPath() + "/video_" + MediaFileUtils.createFileName() + ".mp4")

            val textureView = findViewById<GLTextureView>(R.id.resId2131230963)
            var width = textureView.width
            var height = findViewById<GLTextureView>(R.id.resId2131230963).height
            // Caps the output size at 1088 by 1920. For example, a 1080 by 2340 view records at
            // 1080 by 1920.
            width = if (width <= 1088) width else 1088
            height = if (height <= 1920) height else 1920
            // larger surfaces are recorded with a higher bit rate
            val bitRate = if (findViewById<GLTextureView>(R.id.resId2131230963).width * findViewById<GLTextureView>(R.id.resId2131230963).height <= 1500000) 4000000 else 8000000
            // The 8,000,000 rate above is chosen in that case because the uncapped 1080 × 2340 =
            // 2,527,200 pixels exceeds 1,500,000.
            recorder.configOutput(width, height, bitRate, 30, 1, destFile.absolutePath)
            val source = movieSource!!
            // A fresh movie built from the same photos and transition is handed to a separate
            // GLSurfaceMovieRenderer constructed from the preview renderer, leaving the preview's
            // movieSource untouched.
            val src = com.hw.photomovie.PhotoMovieFactory.generatePhotoMovie(source.photoSource, transitionType)
            val movieRenderer = com.hw.photomovie.render.GLSurfaceMovieRenderer(renderer)
            movieRenderer.setPhotoMovie(src)
            if (!TextUtils.isEmpty(musicPath)) {
                recorder.setMusic(musicPath!!)
            }
            recorder.setDataSource(movieRenderer)
            recorder.startRecord(object : com.hw.photomovie.record.GLMovieRecorder.OnRecordListener {
                override fun onRecordProgress(current: Int, total: Int) {
                    // Logs progress as a whole percentage; for example, 45 of 90 prints 50.
                    println("onRecordProgress: ${(current.toFloat() / total).times(100).toInt()}")
                }

                override fun onRecordFinish(success: Boolean) {
                    hideLoading()
                    // A recorded audio exception counts as failure even when success is true.
                    if (recorder.audioRecordException != null) {
                        showErrorTip(
                            findViewById<QMUITopBarLayout>(R.id.resId2131231401),
                            "视频创建失败"
                        )
                    } else {
                        if (success) {
                            // On success, the file is registered with the media store and stored
                            // as a WorkModel before the activity closes.
                            MediaStoreHelper.refreshMedia(mContext, destFile.absolutePath)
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

    override fun onMovieStarted() {}
    override fun onMoviedPaused() {}
    override fun onMovieUpdate(progress: Int) {}
    override fun onMovieResumed() {}
    override fun onMovieEnd() {}

    /**
     * The selection is cleared and the player stopped before the superclass teardown.
     */
    override fun onDestroy() {
        selectedItems.clear()
        player?.stop()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the GL texture view together with the activity; onResume resumes it.
        findViewById<GLTextureView>(R.id.resId2131230963).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<GLTextureView>(R.id.resId2131230963).onResume()
        // Restarts the preview after returning from elsewhere. It only prepares when images exist
        // and the player is not playing, and the skip flag is cleared afterwards whatever the
        // outcome.
        if (selectedItems.isNotEmpty() && !skipResumeCheck) {
            val currentPlayer = player
            if (currentPlayer != null && !currentPlayer.isPlaying) {
                player?.prepare()
            }
        }
        skipResumeCheck = false
    }

    /**
     * Back closes an open option list first and leaves the screen only when neither list is
     * visible.
     */
    override fun doOnBackPressed() {
        var target: RecyclerView = findViewById(R.id.resId2131231268)
        if (target.visibility != View.VISIBLE) {
            target = findViewById(R.id.resId2131231272)
            if (target.visibility != View.VISIBLE) {
                super.doOnBackPressed()
                return
            }
        }
        slideRecyclerOut(target)
    }
}
