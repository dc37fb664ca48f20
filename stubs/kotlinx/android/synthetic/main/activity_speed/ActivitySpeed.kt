// Stand-in for kotlin-android-extensions' synthetic views (compiler plugin removed in Kotlin 1.8): layout activity_speed.
package kotlinx.android.synthetic.main.activity_speed

import com.zuoye.jinglin.luoxue.R

/**
 * Each read calls findViewById again and keeps no cache, unlike the real synthetic properties,
 * which store found views in a per-activity cache.
 */
val android.app.Activity.tv_play: android.widget.TextView get() = findViewById(R.id.tv_play)
val android.app.Activity.tv_crop: android.widget.TextView get() = findViewById(R.id.tv_crop)
val android.app.Activity.tv_all: android.widget.TextView get() = findViewById(R.id.tv_all)
val android.app.Activity.tv_time1: android.widget.TextView get() = findViewById(R.id.tv_time1)
val android.app.Activity.tv_time2: android.widget.TextView get() = findViewById(R.id.tv_time2)
val android.app.Activity.tv_title: android.widget.TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.sb_music: android.widget.SeekBar get() = findViewById(R.id.sb_music)
val android.app.Activity.topbar: com.qmuiteam.qmui.widget.QMUITopBarLayout get() = findViewById(R.id.topbar)
val android.app.Activity.tv_speed_v: android.widget.TextView get() = findViewById(R.id.tv_speed_v)
val android.app.Activity.tv_tone_v: android.widget.TextView get() = findViewById(R.id.tv_tone_v)
val android.app.Activity.iBPlay: android.widget.ImageView get() = findViewById(R.id.iBPlay)
val android.app.Activity.selAudio: android.view.View get() = findViewById(R.id.selAudio)
val android.app.Activity.qib_reduce_speed: android.view.View get() = findViewById(R.id.qib_reduce_speed)
val android.app.Activity.qib_add_speed: android.view.View get() = findViewById(R.id.qib_add_speed)
val android.app.Activity.qib_reduce_tone: android.view.View get() = findViewById(R.id.qib_reduce_tone)
val android.app.Activity.qib_add_tone: android.view.View get() = findViewById(R.id.qib_add_tone)
val android.app.Activity.cropView: com.qualador.yyxcemf.adde.view.CropView get() = findViewById(R.id.cropView)
val android.app.Activity.btCut: android.view.View get() = findViewById(R.id.btCut)
val android.app.Activity.ad_layout: android.widget.FrameLayout get() = findViewById(R.id.ad_layout)
