package com.qualador.yyxcemf.adde.entity;

/**
 * 接口 配置
 */

public class ApiConfig {
    /**
     * The paths below have no leading slash, so they join this base directly because it ends in
     * '/'.
     */
    public static final String baseUrl = "http://ads.example/m/";

    //获取 配置信息
    public static final String queryConfigByKey = "api/queryConfigByKey";

    //获取 策略配置
    public static final String getPolicyInfo = "api/getPolicyInfo";

}
