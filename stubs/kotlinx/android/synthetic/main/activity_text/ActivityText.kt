// Stand-in for kotlin-android-extensions' synthetic views (compiler plugin removed in Kotlin 1.8): layout activity_text.
package kotlinx.android.synthetic.main.activity_text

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
val android.app.Activity.tbl: com.qmuiteam.qmui.widget.QMUITopBarLayout get() = findViewById(R.id.tbl)
val android.app.Activity.imgPlay: android.widget.ImageView get() = findViewById(R.id.imgPlay)
val android.app.Activity.cropView: com.qualador.yyxcemf.adde.view.CropView get() = findViewById(R.id.cropView)
val android.app.Activity.layoutPick2: android.view.View get() = findViewById(R.id.layoutPick2)
val android.app.Activity.flAd: android.widget.FrameLayout get() = findViewById(R.id.flAd)
val android.app.Activity.et_content: android.widget.EditText get() = findViewById(R.id.et_content)
val android.app.Activity.btnCrop: android.view.View get() = findViewById(R.id.btnCrop)
val android.app.Activity.imgCopy: android.view.View get() = findViewById(R.id.imgCopy)
