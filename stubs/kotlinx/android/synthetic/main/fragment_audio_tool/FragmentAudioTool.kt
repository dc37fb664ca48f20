// Stand-in for kotlin-android-extensions' synthetic views (compiler plugin removed in Kotlin 1.8): layout fragment_audio_tool.
package kotlinx.android.synthetic.main.fragment_audio_tool

import com.zuoye.jinglin.luoxue.R

/**
 * Each read searches requireView() again, so it throws before the fragment has a view; the real
 * plugin caches views and gives null then.
 */
val androidx.fragment.app.Fragment.banner_ad: android.widget.FrameLayout get() = requireView().findViewById(R.id.banner_ad)
val androidx.fragment.app.Fragment.yinliangtjie: android.view.View get() = requireView().findViewById(R.id.yinliangtjie)
val androidx.fragment.app.Fragment.audio_crop: android.view.View get() = requireView().findViewById(R.id.audio_crop)
val androidx.fragment.app.Fragment.audio_merge: android.view.View get() = requireView().findViewById(R.id.audio_merge)
val androidx.fragment.app.Fragment.audio_mix: android.view.View get() = requireView().findViewById(R.id.audio_mix)
val androidx.fragment.app.Fragment.bianshen: android.view.View get() = requireView().findViewById(R.id.bianshen)
val androidx.fragment.app.Fragment.zhuansu: android.view.View get() = requireView().findViewById(R.id.zhuansu)
val androidx.fragment.app.Fragment.recycler_work: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.recycler_work)
val androidx.fragment.app.Fragment.empty_view: com.qmuiteam.qmui.widget.QMUIEmptyView get() = requireView().findViewById(R.id.empty_view)
