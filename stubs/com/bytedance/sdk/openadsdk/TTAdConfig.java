// Stand-in for the Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk): SDK settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private String appId;
    private int[] directDownloadNetworkType;
    private String data;
    private boolean allowShowNotify;
    private boolean debug;
    private boolean supportMultiProcess;

    public static class Builder {

        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkType = types;
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
