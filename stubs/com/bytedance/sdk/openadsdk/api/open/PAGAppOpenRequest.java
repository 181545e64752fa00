// Stand-in for Pangle's PAGAppOpenRequest.
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
    /**
     * Ignored here. Pangle applies it as the load timeout.
     */
    public void setTimeout(int timeoutMillis) {
    }
}
