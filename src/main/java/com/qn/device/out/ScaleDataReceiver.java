/*
 * A broadcast receiver that turns measurement broadcasts into QNScaleDataListener calls for one
 * device. Each intent is first matched to the held device's MAC through ConnectionReceiver.isFor.
 * The action then picks the callback: connection state, unsteady weight, measured data, stored
 * data, battery level or height failure. Measured and stored data are built with
 * QNScaleData.convertData using the user and device held at that moment, which setUser and
 * setDevice can swap.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import qn.sdk.core.receiver.ConnectionReceiver;

/**
 * 接收体脂秤的测量数据广播，只回调当前设备(ConnectionReceiver.EXTRA_MAC)的数据。
 * 实时体重带EXTRA_WEIGHT(kg, double)，测量数据和存储数据带EXTRA_SCALE_DATA(BleScaleData)，
 * 电量带EXTRA_ELECTRIC(int)，连接状态带ConnectionReceiver.EXTRA_STATE。
 */
public class ScaleDataReceiver extends BroadcastReceiver {
    public static final String EXTRA_WEIGHT = "extra_weight";
    public static final String EXTRA_SCALE_DATA = "extra_scale_data";
    public static final String EXTRA_ELECTRIC = "extra_electric";

    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleDataReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null device, or a broadcast for another MAC, is dropped before the action is even
        // read.
        if (device == null || !ConnectionReceiver.isFor(device.getMac(), intent)) {
            return;
        }
        switch (intent.getAction()) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra reports 0.
                listener.onScaleStateChange(device, intent.getIntExtra(ConnectionReceiver.EXTRA_STATE, 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                // A missing weight extra reports 0.0.
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra(EXTRA_WEIGHT, 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                // Real-time and stored data go through the same conversion and differ only in
                // which listener method receives the result.
                listener.onGetScaleData(device, toScaleData(intent));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA":
                listener.onGetStoredScale(device, toScaleData(intent));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA":
                listener.onGetElectric(device, intent.getIntExtra(EXTRA_ELECTRIC, 0));
                break;
            case "com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL":
                listener.onHeightMeasureFail(device);
                break;
            default:
        }
    }

    private QNScaleData toScaleData(Intent intent) {
        BleScaleData data = (BleScaleData) intent.getSerializableExtra(EXTRA_SCALE_DATA);
        // Reads user and device at the time the broadcast arrives, so a setUser call made before
        // then changes the height, age and gender used in the calculation.
        return new QNScaleData().convertData(data, user, device);
    }

    /**
     * Changing the device also changes which MAC passes the filter in onReceive.
     */
    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }
}
