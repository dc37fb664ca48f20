package com.qualador.yyxcemf.adde.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.qualador.yyxcemf.adde.App
import com.qualador.yyxcemf.adde.ad.AdActivity
import com.qualador.yyxcemf.adde.util.MediaUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.permission.PermissionHelper
import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams
import com.zuoye.jinglin.luoxue.R

import e.d.a.a.d.c

import java.io.FileInputStream

import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.StatusListener

class LuyinActivity : AdActivity(), c {

    private lateinit var idealRecorder: IdealRecorder
    private lateinit var recordConfig: IdealRecorder.RecordConfig
    private var recordPath: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private var recordStartTime: Long = 0

    private var isRecordingFlag = false
    private var isReset = false

    override val layoutId: Int
        get() = R.layout.fragment_sound_record

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).n("录音转文字")
        findViewById<QMUITopBarLayout>(R.id.topBar).j().setOnClickListener { finish() }

        idealRecorder = IdealRecorder.getInstance()
        recordConfig = IdealRecorder.RecordConfig(
            MediaRecorder.AudioSource.MIC, 22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

        showAdBanners(findViewById<FrameLayout>(R.id.ly_banner), findViewById<ViewGroup>(R.id.bannerView2))

        findViewById<QMUIAlphaImageButton>(R.id.btn_record).setOnClickListener {
            PermissionHelper.requestPermissions(hostActivity, App.getContext().getString(R.string.permission_record_storage),
                object : PermissionHelper.PermissionCallback{
                    override fun onGranted() {
                        startAd()
                    }
                }, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_copy).setOnClickListener { copyTranscript() }
        findViewById<QMUIAlphaImageButton>(R.id.btn_reset).setOnClickListener {
            isReset = true
            findViewById<TextView>(R.id.tv_sound_record_duration).setText("00:00:00")
            Toast.makeText(appContext, "重置成功", Toast.LENGTH_SHORT).show()
            idealRecorder.w()
        }
    }

    private fun copyTranscript() {
        val txt = findViewById<TextView>(R.id.ed_to_text)
        val tip = if (txt.text.isNotEmpty()) {
            val cmb = hostActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("Label", txt.text))
            "复制成功！"
        } else {
            "没有可以复制的内容！"
        }
        Toast.makeText(hostActivity, tip, Toast.LENGTH_SHORT).show()
    }

    private fun startRecording() {
        if (!hasPermission) {
            val builder = QMUIDialog.b(hostActivity)
            builder.C("您未授予相关权限，录音无法使用！")
            builder.c("确定", LuyinDismissListener)
            builder.w()
            return
        }

        if (isRecordingFlag) {
            idealRecorder.w()
            return
        }
        recordPath = App.getContext().musicPath + "/record_" + MediaUtils.getTimeStamp() + ".wav"
        idealRecorder.s(recordPath)
        idealRecorder.r(recordConfig)
        idealRecorder.q(Int.MAX_VALUE)
        idealRecorder.u(200)
        idealRecorder.t(createRecorderCallback())
        idealRecorder.v()
    }

    private val timerTask: Runnable = object : Runnable{

        @SuppressLint("SetTextI18n")
        override fun run() {
            val now = SystemClock.uptimeMillis()
            // Next tick lands on the next whole second
            val next = now + (1000 - now % 1000)
            if (isRecordingFlag){
                handler.postAtTime(this, next)
                if (recordStartTime == 0L) {
                    recordStartTime = now
                }
                val spend = (now - recordStartTime) / 1000
                val hour = spend / 60 / 60
                val minute = spend / 60 % 60
                val second = spend % 60
                val timeTv = findViewById<TextView>(R.id.tv_sound_record_duration)
                timeTv.setText(String.format("%02d:%02d:%02d", hour, minute, second))
            } else {
                recordStartTime = 0
            }
        }
    }

    private fun createRecorderCallback(): StatusListener {
        return object : StatusListener() {
            override fun f() {
                isRecordingFlag = true
                handler.post(timerTask)
                findViewById<QMUIAlphaImageButton>(R.id.btn_record).setImageResource(R.mipmap.pause_icon)
            }

            override fun g() {
                isRecordingFlag = false
                findViewById<QMUIAlphaImageButton>(R.id.btn_record).setImageResource(R.mipmap.start_icon)
            }

            override fun b(recordPath: String?) {
                saveStatus = 2
                MediaUtils.scanMediaFile(hostActivity, this@LuyinActivity.recordPath)
                if (!isReset) {
                    transcribeRecording()
                }
                Log.d("TAG", "onFileSaveSuccess: ${this@LuyinActivity.recordPath}")
            }

            override fun a(exception: String?) {
                saveStatus = 1
                MediaStoreHelper.removeMedia(hostActivity, recordPath)
                MediaFileUtils.deleteFile(recordPath)
                Toast.makeText(hostActivity, "录音保存失败！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun transcribeRecording() {
        showProgressDialog("正在转文字...")
        val server = e.d.a.a.d.b("YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY")
        server.p(this)
        val input = FileInputStream(recordPath)
        val bytes = ByteArray(input.available())
        input.read(bytes)

        val recognitionRequest = QCloudFileRecognitionParams.x() as QCloudFileRecognitionParams
        recognitionRequest.O(bytes)
        recognitionRequest.U(e.d.a.a.a.b.QCloudSourceTypeData)
        recognitionRequest.Q(2)
        recognitionRequest.R(0)
        recognitionRequest.N(1)
        recognitionRequest.S("")

        server.o(recognitionRequest)
    }

    private var saveStatus = 0
    private var hasPermission = true

    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUIAlphaImageButton>(R.id.btn_record).post {
            isReset = false
            startRecording()
        }

    }

    override fun j(
        recognition: e.d.a.a.d.b?,
        requestId: Long,
        response: String?,
        statusCode: Int,
        throwable: Exception?
    ) {
        println("recognizer=$recognition")
        println("requestId=$requestId")
        println("result=$response")
        println("status=$statusCode")
        println("exception=$throwable")
        when (statusCode) {
            2 -> {
                if (!isReset) {
                    dismissProgressDialog()
                    val txt = findViewById<TextView>(R.id.ed_to_text)
                    txt.setText(response!!.substring(response.indexOf("]") + 1))
                }
            }
            3 -> {
                dismissProgressDialog()
                showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "转文字失败了！")
            }
        }
    }

    private object LuyinDismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
}
