// Stand-in for kotlin-android-extensions' synthetic views (compiler plugin removed in Kotlin 1.8): layout activity_transform.
package kotlinx.android.synthetic.main.activity_transform

import com.zuoye.jinglin.luoxue.R

/**
 * Each read calls findViewById again and keeps no cache, unlike the real synthetic properties,
 * which cache found views per activity.
 */
val android.app.Activity.tv_play: android.widget.TextView get() = findViewById(R.id.tv_play)
val android.app.Activity.tv_crop: android.widget.TextView get() = findViewById(R.id.tv_crop)
val android.app.Activity.tv_all: android.widget.TextView get() = findViewById(R.id.tv_all)
val android.app.Activity.tv_time1: android.widget.TextView get() = findViewById(R.id.tv_time1)
val android.app.Activity.tv_time2: android.widget.TextView get() = findViewById(R.id.tv_time2)
val android.app.Activity.tv_title: android.widget.TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.sb_music: android.widget.SeekBar get() = findViewById(R.id.sb_music)
val android.app.Activity.topBar: com.qmuiteam.qmui.widget.QMUITopBarLayout get() = findViewById(R.id.topBar)
val android.app.Activity.btnPlay: android.widget.ImageView get() = findViewById(R.id.btnPlay)
val android.app.Activity.cropview: com.qualador.yyxcemf.adde.view.CropView get() = findViewById(R.id.cropview)
val android.app.Activity.llSelect: android.view.View get() = findViewById(R.id.llSelect)
val android.app.Activity.rlAdBanners: android.widget.FrameLayout get() = findViewById(R.id.rlAdBanners)
val android.app.Activity.recycler_transform: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recycler_transform)
val android.app.Activity.btnTransform: android.view.View get() = findViewById(R.id.btnTransform)
