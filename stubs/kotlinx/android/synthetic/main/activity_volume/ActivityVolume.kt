// Stand-in for kotlin-android-extensions' synthetic views (compiler plugin removed in Kotlin 1.8): layout activity_volume.
package kotlinx.android.synthetic.main.activity_volume

import com.zuoye.jinglin.luoxue.R

/**
 * Each read looks the view up again; the real synthetic properties cache found views.
 */
val android.app.Activity.top_bar: com.qmuiteam.qmui.widget.QMUITopBarLayout get() = findViewById(R.id.top_bar)
val android.app.Activity.ad_view: android.widget.FrameLayout get() = findViewById(R.id.ad_view)
val android.app.Activity.ad_view2: android.view.ViewGroup get() = findViewById(R.id.ad_view2)
val android.app.Activity.tv_start_time: android.widget.TextView get() = findViewById(R.id.tv_start_time)
val android.app.Activity.tv_end_time: android.widget.TextView get() = findViewById(R.id.tv_end_time)
val android.app.Activity.text_speed: android.widget.TextView get() = findViewById(R.id.text_speed)
val android.app.Activity.seek_bar_audio: android.widget.SeekBar get() = findViewById(R.id.seek_bar_audio)
val android.app.Activity.seekBar1: android.widget.SeekBar get() = findViewById(R.id.seekBar1)
val android.app.Activity.button_startPause: android.widget.ImageView get() = findViewById(R.id.button_startPause)
