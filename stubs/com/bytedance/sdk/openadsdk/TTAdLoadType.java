// Stand-in for the Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk): how an ad is requested.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
