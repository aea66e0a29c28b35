/*
 * Callbacks that KitchenDataReceiver makes for its current kitchen scale: weight with a stable
 * flag, connection state, and error codes.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

/**
 * 厨房秤回调
 */
public interface QNBleKitchenDataListener {
    /**
     * 厨房秤重量(g)，stable为true表示重量已稳定
     */
    void onGetKitchenWeight(QNBleKitchenDevice device, double weight, boolean stable);

    void onKitchenStateChange(QNBleKitchenDevice device, int state);

    void onKitchenConnectError(QNBleKitchenDevice device, int errorCode);
}
