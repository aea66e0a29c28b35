/*
 * Turns local broadcasts into QNBleKitchenDataListener calls for one kitchen scale. setDevice
 * chooses that scale; while no device is set, every intent is dropped. Each intent is first
 * matched by MAC and then dispatched on its action to the weight, state or error callback. Any
 * other action is ignored.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleKitchenDataListener;

import qn.sdk.core.receiver.ConnectionReceiver;

/**
 * 接收厨房秤的广播，只回调当前厨房秤(ConnectionReceiver.EXTRA_MAC)的事件。
 * 重量带EXTRA_KITCHEN_WEIGHT(g, double)和EXTRA_STABLE(boolean)；连接状态和错误带
 * ConnectionReceiver.EXTRA_STATE、EXTRA_ERROR_CODE。
 */
public class KitchenDataReceiver extends BroadcastReceiver {
    public static final String EXTRA_KITCHEN_WEIGHT = "extra_kitchen_weight";
    public static final String EXTRA_STABLE = "extra_stable";

    private final QNBleKitchenDataListener listener;
    /**
     * Mutable, so the receiver follows whichever scale setDevice gave it last.
     */
    private QNBleKitchenDevice device;

    public KitchenDataReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check comes first so that device.getMac is never called on null. isFor compares
        // this device's MAC with the intent before any callback runs.
        if (device == null || !ConnectionReceiver.isFor(device.getMac(), intent)) {
            return;
        }
        switch (intent.getAction()) {
            case "com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA":
                // Missing extras give 0 g and not stable.
                listener.onGetKitchenWeight(device, intent.getDoubleExtra(EXTRA_KITCHEN_WEIGHT, 0),
                        intent.getBooleanExtra(EXTRA_STABLE, false));
                break;
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra is reported as state 0.
                listener.onKitchenStateChange(device, intent.getIntExtra(ConnectionReceiver.EXTRA_STATE, 0));
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
                // A missing error-code extra is reported as error 0.
                listener.onKitchenConnectError(device, intent.getIntExtra(ConnectionReceiver.EXTRA_ERROR_CODE, 0));
                break;
            default:
        }
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }
}
