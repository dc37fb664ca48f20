/*
 * Records microphone audio to a WAV file, sends it to a cloud speech recognizer and shows the
 * returned text, which can be copied. The record button asks for permissions and calls startAd;
 * recording itself starts from onAdClosed. startRecording either starts a new file or stops the
 * one in progress. The recorder's StatusListener sets isRecordingFlag, which drives the one-second
 * timer and the button icon. A saved file is transcribed unless reset was pressed, and
 * recognizeResult puts the text in the field. isReset, isRecordingFlag, recordPath and
 * recordStartTime are shared by the buttons, the timer and these callbacks.
 */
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
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.MediaFileUtils
import com.quexin.pickmedialib.MediaStoreHelper
import com.quexin.pickmedialib.permission.PermissionHelper
import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams
import com.zuoye.jinglin.luoxue.R

import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizerListener

import java.io.FileInputStream

import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.StatusListener

class LuyinActivity : AdActivity(), QCloudFileRecognizerListener {

    /**
     * Both are set in initViews and used only by the record flow that starts later.
     */
    private lateinit var idealRecorder: IdealRecorder
    private lateinit var recordConfig: IdealRecorder.RecordConfig
    /**
     * A new path for each recording; read again when the file is saved or transcribed.
     */
    private var recordPath: String? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Uptime of the first timer tick of a recording; 0 means not yet set, and the first tick after
     * a stop resets it.
     */
    private var recordStartTime: Long = 0

    /**
     * Changed only by the recorder callbacks, not by the button, so the button acts as start or
     * stop depending on the recorder's reported state.
     */
    private var isRecordingFlag = false
    /**
     * Set by the reset button before it stops the recorder, so the saved file is not transcribed
     * and a late success result is ignored; onAdClosed clears it before the next recording.
     */
    private var isReset = false

    override fun getLayoutId(): Int =
        R.layout.fragment_sound_record

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("录音转文字")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }

        idealRecorder = IdealRecorder.getInstance()
        // Microphone, 22050 Hz, mono, 16-bit PCM: 22050 × 2 = 44100 bytes of audio per second.
        recordConfig = IdealRecorder.RecordConfig(
            MediaRecorder.AudioSource.MIC, 22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

        showAdBanners(findViewById<FrameLayout>(R.id.ly_banner), findViewById<ViewGroup>(R.id.bannerView2))

        findViewById<QMUIAlphaImageButton>(R.id.btn_record).setOnClickListener {
            // Only onGranted is handled, so a denied request leaves the screen as it was.
            PermissionHelper.requestPermissions(mActivity, App.getInstance().getString(R.string.permission_record_storage),
                object : PermissionHelper.PermissionCallback{
                    override fun onGranted() {
                        startAd()
                    }
                }, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_copy).setOnClickListener { copyTranscript() }
        // Clears the timer display before stopping; the save callback that follows sees isReset
        // and skips transcription.
        findViewById<QMUIAlphaImageButton>(R.id.btn_reset).setOnClickListener {
            isReset = true
            findViewById<TextView>(R.id.tv_sound_record_duration).setText("00:00:00")
            Toast.makeText(mContext, "重置成功", Toast.LENGTH_SHORT).show()
            idealRecorder.stop()
        }
    }

    /**
     * Copies the field to the clipboard only when it has text; otherwise it only shows a tip.
     */
    private fun copyTranscript() {
        val txt = findViewById<TextView>(R.id.ed_to_text)
        val tip = if (txt.text.isNotEmpty()) {
            val cmb = mActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("Label", txt.text))
            "复制成功！"
        } else {
            "没有可以复制的内容！"
        }
        Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show()
    }

    /**
     * Acts as a toggle: while recording it only stops the recorder, and the stop is reported later
     * through onStopRecording.
     */
    private fun startRecording() {
        if (!hasPermission) {
            val builder = QMUIDialog.MessageDialogBuilder(mActivity)
            builder.setMessage("您未授予相关权限，录音无法使用！")
            builder.addAction("确定", LuyinDismissListener)
            builder.show()
            return
        }

        if (isRecordingFlag) {
            idealRecorder.stop()
            return
        }
        // Each recording gets a fresh file name under the app's music folder, so earlier
        // recordings are not overwritten.
        recordPath = App.getInstance().musicPath + "/record_" + MediaFileUtils.createFileName() + ".wav"
        idealRecorder.setRecordFilePath(recordPath)
        idealRecorder.setRecordConfig(recordConfig)
        idealRecorder.setMaxRecordTime(Int.MAX_VALUE.toLong())
        idealRecorder.setVolumeInterval(200)
        idealRecorder.setStatusListener(createRecorderCallback())
        idealRecorder.start()
    }

    /**
     * Ticks on whole seconds of uptime and reposts itself only while recording; the first tick
     * after a stop clears recordStartTime and ends the chain.
     */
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
                // Elapsed seconds split into h:m:s; 3725 s shows as 01:02:05.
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
            /**
             * The flag is set before the first tick is posted, so that tick reposts itself and
             * stamps the start time.
             */
            override fun onStartRecording() {
                isRecordingFlag = true
                handler.post(timerTask)
                findViewById<QMUIAlphaImageButton>(R.id.btn_record).setImageResource(R.mipmap.pause_icon)
            }

            override fun onStopRecording() {
                isRecordingFlag = false
                findViewById<QMUIAlphaImageButton>(R.id.btn_record).setImageResource(R.mipmap.start_icon)
            }

            /**
             * The parameter hides the field, so the activity's own recordPath is named explicitly;
             * saveStatus 2 marks a saved file.
             */
            override fun onFileSaveSuccess(recordPath: String?) {
                saveStatus = 2
                MediaStoreHelper.refreshMedia(mActivity, this@LuyinActivity.recordPath)
                if (!isReset) {
                    transcribeRecording()
                }
                Log.d("TAG", "onFileSaveSuccess: ${this@LuyinActivity.recordPath}")
            }

            /**
             * saveStatus 1 marks a failed save; the partial file is removed from the media store
             * and deleted.
             */
            override fun onFileSaveFailed(exception: String?) {
                saveStatus = 1
                MediaStoreHelper.removeFromMediaStore(mActivity, recordPath)
                MediaFileUtils.deleteFile(recordPath)
                Toast.makeText(mActivity, "录音保存失败！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the whole WAV into memory and sends it as raw data; about 44100 bytes per second, so a
     * 60-second recording is roughly 2.6 MB. The answer arrives in recognizeResult, because this
     * activity is the recognizer's callback.
     */
    private fun transcribeRecording() {
        showLoading("正在转文字...")
        val server = com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizer("YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY")
        server.setCallback(this)
        val input = FileInputStream(recordPath)
        val bytes = ByteArray(input.available())
        input.read(bytes)
        input.close()

        val recognitionRequest = QCloudFileRecognitionParams.defaultRequestParams()
        recognitionRequest.setData(bytes)
        recognitionRequest.setSourceType(com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType.QCloudSourceTypeData)
        recognitionRequest.setFilterDirty(2)
        recognitionRequest.setFilterModal(0)
        recognitionRequest.setConvertNumMode(1)
        recognitionRequest.setHotwordId("")

        server.recognize(recognitionRequest)
    }

    /**
     * Starts at 0; set to 2 after a successful save and 1 after a failed one.
     */
    private var saveStatus = 0
    private var hasPermission = true

    /**
     * Posted to the button so startRecording runs on the main thread after the ad has closed;
     * isReset is cleared so this recording will be transcribed.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUIAlphaImageButton>(R.id.btn_record).post {
            isReset = false
            startRecording()
        }

    }

    /**
     * Logs the raw callback values to stdout, then acts only on status 2 (success) and 3
     * (failure); for any other code the loading indicator stays.
     */
    override fun recognizeResult(
        recognition: com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizer?,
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
                    hideLoading()
                    val txt = findViewById<TextView>(R.id.ed_to_text)
                    // Keeps the text after the first "]": "[x]hello" becomes "hello". A response
                    // with no "]" gives indexOf −1, so the whole string is kept.
                    txt.setText(response!!.substring(response.indexOf("]") + 1))
                }
            }
            3 -> {
                hideLoading()
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "转文字失败了！")
            }
        }
    }

    private object LuyinDismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
}
