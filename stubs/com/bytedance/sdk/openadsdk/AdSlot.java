// Stand-in for the Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk): describes an ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String codeId;
    private float expressViewWidth;
    private float expressViewHeight;
    private int imageWidth;
    private int imageHeight;
    private TTAdLoadType adLoadType;
    private int adCount = 1;

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            slot.adLoadType = type;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
