// Stand-in for the Tencent Cloud ASR SDK (com.tencent.cloud.qcloudasrsdk): parameters of a file recognition request.
// The filter/number/hotword options are kept but not applied (the local recognizer has no such features).
package com.tencent.cloud.qcloudasrsdk.models;

import com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType;

public class QCloudFileRecognitionParams {
    private byte[] data;
    private String url;
    private QCloudSourceType sourceType = QCloudSourceType.QCloudSourceTypeUrl;
    private int filterDirty;
    private int filterModal;
    private int convertNumMode = 1;
    private String hotwordId = "";

    public static QCloudFileRecognitionParams defaultRequestParams() {
        return new QCloudFileRecognitionParams();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSourceType(QCloudSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public QCloudSourceType getSourceType() {
        return sourceType;
    }

    public void setFilterDirty(int filterDirty) {
        this.filterDirty = filterDirty;
    }

    public void setFilterModal(int filterModal) {
        this.filterModal = filterModal;
    }

    public void setConvertNumMode(int convertNumMode) {
        this.convertNumMode = convertNumMode;
    }

    public void setHotwordId(String hotwordId) {
        this.hotwordId = hotwordId;
    }
}
