// Stand-in for the remote-config component's fetch listener (com.bytedance.sdk.strategy.center).
package com.bytedance.sdk.strategy.center;

public interface StrategyRequestListener {
    void onStart();
    void onError(int code, String message);
    void onSuccess();
}
