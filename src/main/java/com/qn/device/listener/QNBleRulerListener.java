/*
 * Callbacks for a ruler device: connection state changes and each length reading.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleRulerDevice;

/**
 * 围度尺回调
 */
public interface QNBleRulerListener {
    void onRulerStateChange(QNBleRulerDevice device, int state);

    /**
     * 围度尺读数(cm)
     */
    void onGetRulerData(QNBleRulerDevice device, double length);
}
