/*
 * Sets up the shared OkHttp client with 10-second connect, read and write timeouts, and sets the
 * RxHttp default base URL. It has to run before any RxHttp request.
 */
package com.qualador.yyxcemf.adde.util;

import android.app.Application;

import com.qualador.yyxcemf.adde.entity.ApiConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rxhttp.RxHttpPlugins;

/**
 * 网络初始化：OkHttpClient + RxHttp 的默认域名
 */
public class HttpInitializer {

    public static void initNetwork(Application app) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // Relative RxHttp request paths are resolved against ApiConfig.baseUrl.
        RxHttpPlugins.init(client).setBaseUrl(ApiConfig.baseUrl);
    }
}
