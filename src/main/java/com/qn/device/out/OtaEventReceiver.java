/*
 * Turns upgrade broadcasts into QNBleOTAListener calls for one device. It works the same way as
 * the kitchen receiver: with no device set, or for another MAC, nothing happens; otherwise the
 * action selects the callback. Unknown actions are ignored.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleOTAListener;

import qn.sdk.core.receiver.ConnectionReceiver;

/**
 * 接收固件升级的广播，只回调当前设备(ConnectionReceiver.EXTRA_MAC)的事件。
 * 进度带EXTRA_PROGRESS(int)；失败和连接错误带ConnectionReceiver.EXTRA_ERROR_CODE。
 */
public class OtaEventReceiver extends BroadcastReceiver {
    public static final String EXTRA_PROGRESS = "extra_progress";

    private final QNBleOTAListener listener;
    private QNBleDevice device;

    public OtaEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks for null before getMac and filters by MAC before dispatch, so another device's
        // upgrade events never reach the listener.
        if (device == null || !ConnectionReceiver.isFor(device.getMac(), intent)) {
            return;
        }
        switch (intent.getAction()) {
            case "action_ota_start":
                listener.onOTAStart(device);
                break;
            case "action_ota_upgrading":
                listener.onOTAUpgrading(device);
                break;
            case "action_ota_completed":
                listener.onOTACompleted(device);
                break;
            case "action_ota_failed":
            // A generic BLE error during an upgrade is reported as an upgrade failure, using the
            // same error-code extra as action_ota_failed; 0 if the extra is missing.
            case "com.qingniu.ble.BROADCAST_ERROR":
                listener.onOTAFailed(device, intent.getIntExtra(ConnectionReceiver.EXTRA_ERROR_CODE, 0));
                break;
            case "action_ota_progress":
                // Progress falls back to 0 when the extra is missing.
                listener.onOTAProgress(device, intent.getIntExtra(EXTRA_PROGRESS, 0));
                break;
            default:
        }
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }
}
