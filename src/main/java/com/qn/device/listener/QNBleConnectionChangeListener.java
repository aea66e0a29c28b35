/*
 * Callbacks an app implements to follow a scale's connection, from state changes and errors
 * through service discovery to ready. Each callback names the QNBleDevice it concerns.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * 秤的连接过程回调
 */
public interface QNBleConnectionChangeListener {
    /**
     * 连接状态变化，state为连接服务广播的状态值
     */
    void onScaleStateChange(QNBleDevice device, int state);

    /**
     * 连接出错；连接超时的errorCode为ConnectionReceiver.ERROR_CONNECT_TIMEOUT
     */
    void onConnectError(QNBleDevice device, int errorCode);

    void onServiceSearchComplete(QNBleDevice device);

    void onStartInteracting(QNBleDevice device);

    /**
     * 秤已准备好交互
     */
    void onConnected(QNBleDevice device);
}
