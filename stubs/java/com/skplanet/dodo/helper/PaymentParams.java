// Stand-in for OneStore IAP's com.skplanet.dodo.helper.PaymentParams.
package com.skplanet.dodo.helper;

public class PaymentParams {
    public final String appId;
    public final String productId;
    public String tid;
    public String bpInfo;

    private PaymentParams(String appId, String productId) {
        this.appId = appId;
        this.productId = productId;
    }

    public static class Builder {
        private final PaymentParams params;

        public Builder(String appId, String productId) {
            params = new PaymentParams(appId, productId);
        }

        public Builder addTid(String tid) {
            params.tid = tid;
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            params.bpInfo = bpInfo;
            return this;
        }

        public PaymentParams build() {
            return params;
        }
    }
}
