// Stand-in for Pangle's PAGConfig: the builder's settings are accepted and not read.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder setChildDirected(int childDirected) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            return this;
        }

        public Builder setDoNotSell(int doNotSell) {
            return this;
        }

        public Builder appIcon(int iconRes) {
            return this;
        }

        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
