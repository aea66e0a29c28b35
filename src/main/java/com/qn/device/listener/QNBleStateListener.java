/*
 * Single callback that receives the system Bluetooth state as a QNBLEState value.
 */
package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 * 系统蓝牙状态变化回调
 */
public interface QNBleStateListener {
    void onBleSystemState(QNBLEState state);
}
