// Stand-in for the Tencent Cloud ASR SDK (com.tencent.cloud.qcloudasrsdk): where the audio of a request comes from.
package com.tencent.cloud.qcloudasrsdk.common;

public enum QCloudSourceType {
    QCloudSourceTypeUrl,
    QCloudSourceTypeData
}
