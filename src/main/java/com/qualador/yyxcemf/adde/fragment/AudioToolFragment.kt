/*
 * Runs the audio tools screen: a banner ad, one button per editing feature, and a list of saved
 * works read from the app's music folder. Each button stores a feature code in pendingAction and
 * starts an ad. When the ad closes, onAdClosed either opens a feature screen directly or launches
 * the media picker tagged with that code. The picker result reaches the launcher registered in
 * onAttach, which opens the editor matching the returned type. The work list is loaded during
 * setup and again on every resume, and each row offers rename, delete and share.
 */
package com.qualador.yyxcemf.adde.fragment

import android.Manifest
import android.content.Context
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.activity.AdjustActivity
import com.qualador.yyxcemf.adde.activity.AudioActivity
import com.qualador.yyxcemf.adde.activity.CropActivity
import com.qualador.yyxcemf.adde.activity.FadeActivity
import com.qualador.yyxcemf.adde.activity.LuyinActivity
import com.qualador.yyxcemf.adde.activity.MergeActivity
import com.qualador.yyxcemf.adde.activity.MixActivity
import com.qualador.yyxcemf.adde.activity.MixingActivity
import com.qualador.yyxcemf.adde.activity.SpeedActivity
import com.qualador.yyxcemf.adde.activity.TextActivity
import com.qualador.yyxcemf.adde.activity.TransformActivity
import com.qualador.yyxcemf.adde.activity.VolumeActivity
import com.qualador.yyxcemf.adde.ad.AdFragment
import com.qualador.yyxcemf.adde.adapter.WorkAdapter
import com.qualador.yyxcemf.adde.util.FileUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerOptions
import com.zuoye.jinglin.luoxue.R
import kotlinx.android.synthetic.main.fragment_audio_tool.*
import lib.permission.util.PermissionChecker
import org.jetbrains.anko.support.v4.startActivity

/**
 * 音乐工具 fragment
 *
 */
class AudioToolFragment : AdFragment() {

    /**
     * Assigned in onAttach, because the Activity Result API requires launchers to be registered
     * before the fragment is started; registering one inside a click handler would throw.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<PickerOptions>
    private var workAdapter: WorkAdapter? = null
    /**
     * Buttons set 8, 1, 9, 10, 4 or 5. The value is read only after the ad closes, and for picker
     * routes it travels as the picker type back to the callback in onAttach.
     */
    private var pendingAction = -1      // 待执行的功能类型，没有待执行的功能时为 -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_audio_tool
    }

    override fun initViews() {

        // 显示 banner 广告
        showBanner(banner_ad)

        // 调节
        yinliangtjie.setOnClickListener {
            // Code 8 goes through the audio picker and comes back as type 8, which opens
            // AdjustActivity.
            pendingAction = 8
            startAd()
        }

        // 音乐裁剪
        audio_crop.setOnClickListener {
            pendingAction = 1
            startAd()
        }

        // 音乐合并
        audio_merge.setOnClickListener {
            // Code 9 opens MergeActivity straight after the ad, without the picker.
            pendingAction = 9
            startAd()
        }

        // 音乐混音
        audio_mix.setOnClickListener {
            pendingAction = 10
            startAd()
        }

        bianshen.setOnClickListener {
            // Code 4 is the only code that makes the picker offer videos, and its result opens
            // AudioActivity.
            pendingAction = 4
            startAd()
        }

        // 变速
        zhuansu.setOnClickListener {
            // Code 5 ends in SpeedActivity after an audio pick.
            pendingAction = 5
            startAd()
        }

        // 作品列表
        setupWorkList()
    }

    /**
     * 设置作品列表
     */
    private fun setupWorkList() {
        // Built before the RecyclerView is wired below, and filled later by loadMediaFiles.
        workAdapter = WorkAdapter()

        // 为作品 item 的子控件设置监听
        workAdapter?.addChildClickViewIds(R.id.rename, R.id.delete, R.id.share)
        workAdapter?.setOnItemChildClickListener { _, view, position ->
            val item: MediaModel? = workAdapter!!.getItem(position)
            when (view.id) {
                // 重命名功能
                R.id.rename -> {
                    if (item != null) {
                        val renameDialog = QMUIDialog.EditTextDialogBuilder(mContext)
                        val oldName = item.name
                        val lastIndexOf = item.name.lastIndexOf(".")
                        // Example: "song.mp3" has its last dot at index 4, so the edit box starts
                        // with "song" and the extension stays out of the user's edit.
                        renameDialog.setDefaultText(oldName.substring(0, lastIndexOf))
                        renameDialog.addAction("取消", CancelClickListener)
                        renameDialog.addAction("确定", object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog, which: Int) {
                                val mReNameEt = renameDialog.editText
                                val newName = mReNameEt.text.toString()
                                if (newName.isEmpty()) {
                                    Toast.makeText(requireActivity(), "请输入名称", Toast.LENGTH_SHORT)
                                        .show()
                                } else {
                                    // The dialog closes only for a non-empty name, so empty input
                                    // keeps it open and shows a toast.
                                    dialog.dismiss()
                                    val oldPath = item.path
                                    val musicPath = App.getInstance().musicPath
                                    val suffix = item.name.substring(item.name.lastIndexOf("."))        // 后缀：.mp3
                                    // The file moves into the music folder under the typed name
                                    // plus the old extension, e.g. "demo" + ".mp3" gives
                                    // musicPath/demo.mp3. The returned File supplies the name and
                                    // path written back into the model.
                                    val file = FileUtils.renameFile(
                                        oldPath,
                                        musicPath + "/" + newName + suffix
                                    )
                                    item.name = file.name
                                    item.path = file.absolutePath
                                    // Refreshes only this row, and change animations are turned
                                    // off below so the swap does not flash.
                                    workAdapter?.setData(position, item)
                                }
                            }
                        })
                        renameDialog.show()
                    }
                }
                // 删除功能
                R.id.delete -> {
                    if (item != null) {
                        val ensureDialog = QMUIDialog.MessageDialogBuilder(mContext)
                            ensureDialog.setMessage("确定删除此文件？")
                            ensureDialog.addAction("取消", CancelDeleteClickListener)
                            ensureDialog.addAction("确定", object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog, which: Int) {
                                dialog.dismiss()
                                // The item is fetched again when the user confirms. The file is
                                // deleted from storage first, then the model is removed from the
                                // list.
                                val deleteData = workAdapter!!.getItem(position)
                                MediaFileUtils.deleteFile(deleteData.path)
                                workAdapter!!.remove(deleteData)
                            }
                        })
                        ensureDialog.show()
                    }
                }
                // 分享
                R.id.share -> {
                    if (item != null) {
                        // Shares the file at the row's current path, which reflects any earlier
                        // rename.
                        FileUtils.shareFile(context, item.path)
                    }
                }
            }
        }
        recycler_work.layoutManager = LinearLayoutManager(mContext)
        val defaultItemAnimator = recycler_work.itemAnimator
        // 设置RecyclerView 的 notifyItemChanged 方法默认有渐变效果，这里设置不需要动画
        (defaultItemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_work.adapter = workAdapter
        // The adapter shows this layout whenever its list is empty.
        workAdapter!!.setEmptyView(R.layout.empty_view)
        loadMediaFiles()
    }

    /**
     * 加载存储的 媒体文件
     */
    private fun loadMediaFiles() {
        // When neither storage permission is held, loading is skipped and the adapter keeps
        // whatever list it already has.
        if (PermissionChecker.isGranted(mActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            || PermissionChecker.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            MediaStoreHelper.loadFiles(
                mActivity,
                App.getInstance().musicPath,
                object : MediaStoreHelper.Callback {
                    // Hands the scanned files to the adapter and hides the empty_view placeholder.
                    override fun onResult(dirs: ArrayList<MediaModel>) {
                        workAdapter?.setList(dirs)
                        empty_view.hide()
                    }
                })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // 选择音频后，进到对应的功能界面
        pickerMedia = registerForActivityResult(PickerMediaContract()) {
            if (it.isSuccess) {
                // Only the first picked item is used.
                val pickerData = it.mediaList[0]
                // Branches on the type set in PickerOptions at launch, so a type with no branch
                // here opens nothing.
                when (it.type) {
                    8 -> {
                        AdjustActivity.start(context, pickerData)
                    }

                    3 -> {
                        TextActivity.start(context, pickerData)
                    }

                    4 -> {
                        AudioActivity.start(context, pickerData)
                    }
                    7 -> {
                        FadeActivity.start(context, pickerData)
                    }
                    1 -> {
                        CropActivity.start(context, pickerData)
                    }
                    5 -> {
                        SpeedActivity.start(context, pickerData)
                    }
                    2 -> {
                        TransformActivity.start(context, pickerData)
                    }

                    13 -> {
                        VolumeActivity.start(context, pickerData)
                    }
                }
                // Cleared only after a successful pick; a cancelled pick leaves the code in place.
                pendingAction = -1
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, so files added to or removed from the music folder while the
        // user was away show up.
        loadMediaFiles()
    }

    override fun onAdClosed() {
        // post queues the routing on the banner's message queue, so it runs after the ad-closed
        // callback has returned.
        banner_ad.post {
            // With no pending code (-1), closing the ad does nothing.
            if (pendingAction != -1) {
                when (pendingAction) {
                    9 -> {
                        startActivity<MergeActivity>()
                    }
                    11 -> {
                        startActivity<LuyinActivity>()
                    }
                    10 -> {
                        startActivity<MixActivity>()
                    }
                    12 -> {
                        startActivity<MixingActivity>()
                    }
                    // Code 4 asks the picker for videos. Every other code not listed above asks
                    // for audio, and the code is passed as the type that the result callback
                    // switches on.
                    4 -> {
                        pickerMedia.launch(PickerOptions().apply {
                            video()
                            setType(pendingAction)
                        })
                    }
                    else -> {
                        pickerMedia.launch(PickerOptions().apply {
                            audio()
                            setType(pendingAction)
                        })
                    }
                }

            }
        }
    }

}
