/*
 * Callback for the result of a file upload, success giving the URL.
 */
package com.qualador.yyxcemf.adde.util.oss;

/**
 * 文件上传结果回调（主线程）
 */
public interface UploadCallback {

    void onFailure();

    void onSuccess(String url);
}
