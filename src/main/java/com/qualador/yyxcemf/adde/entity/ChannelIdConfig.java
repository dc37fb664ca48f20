/*
 * Looks up a numeric channel id for this build by reading the channel string resource and matching
 * it against a fixed name-to-number table on each call.
 */
package com.qualador.yyxcemf.adde.entity;

import com.qualador.yyxcemf.adde.App;
import com.zuoye.jinglin.luoxue.R;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class ChannelIdConfig {
    public static final ChannelIdConfig INSTANCE = new ChannelIdConfig();
    //渠道名 -> 渠道编号
    private final static HashMap<String, Integer> values = MapsKt.hashMapOf(TuplesKt.to("huawei", 8),
            TuplesKt.to("vivo", 9), TuplesKt.to("xiaomi", 11),
            TuplesKt.to("oppo", 12), TuplesKt.to("tecent", 13),
            TuplesKt.to("wandoujia", 14), TuplesKt.to("three", 15),
            TuplesKt.to("baidu", 16), TuplesKt.to("meizu", 17));

    private ChannelIdConfig() {
    }

    /**
     * HashMap.get gives null when the resource text matches none of the nine lower-case keys
     * exactly, so callers must handle a null Integer.
     */
    public static final Integer getValue() {
        return values.get(App.getInstance().getString(R.string.channel));
    }
}
