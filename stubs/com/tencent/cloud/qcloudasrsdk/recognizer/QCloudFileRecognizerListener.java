// Stand-in for the Tencent Cloud ASR SDK (com.tencent.cloud.qcloudasrsdk): result callback (status 2 done, 3 failed).
package com.tencent.cloud.qcloudasrsdk.recognizer;

public interface QCloudFileRecognizerListener {
    void recognizeResult(QCloudFileRecognizer recognizer, long requestId, String result, int status, Exception exception);
}
