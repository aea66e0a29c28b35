/*
 * Firmware-upgrade callbacks made by OtaEventReceiver. Failures and connection errors both arrive
 * at onOTAFailed with their error code.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * 秤固件升级回调
 */
public interface QNBleOTAListener {
    void onOTAStart(QNBleDevice device);

    void onOTAUpgrading(QNBleDevice device);

    void onOTACompleted(QNBleDevice device);

    /**
     * 升级失败或连接出错
     */
    void onOTAFailed(QNBleDevice device, int errorCode);

    /**
     * 升级进度，0-100
     */
    void onOTAProgress(QNBleDevice device, int progress);
}
