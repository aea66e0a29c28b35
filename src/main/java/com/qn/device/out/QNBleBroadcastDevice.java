/*
 * Holds one broadcast scale's advertisement as read from a scan. buildData fills every field from
 * a ScanResult in a single call, and the getters only read them back. Before buildData runs, the
 * fields are null, 0 or false.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * 广播秤(类型120、121)，带着广播中的体重
 */
public class QNBleBroadcastDevice {
    private String mac;
    private String modeId;
    private String bluetoothName;
    private int rssi;
    private int deviceType;
    // 广播中的体重(kg)
    private double weight;
    private boolean steady;

    public void buildData(Context context, ScanResult result) {
        mac = result.getDevice().getAddress();
        modeId = ScaleBleUtils.getModelId(result);
        bluetoothName = result.getScanRecord().getDeviceName();
        rssi = result.getRssi();
        deviceType = ScaleBleUtils.checkScaleType(result);
        // Negative raw values are clamped to 0, and the result is divided by 100 to give kg, so a
        // raw 5840 becomes 58.4 kg.
        weight = Math.max(ScaleBleUtils.getWeightValue(result), 0) / 100.0;
        // The steady flag is copied from the advertisement, so each new scan result can change it.
        steady = ScaleBleUtils.isSteady(result);
    }

    public String getMac() {
        return mac;
    }

    public String getModeId() {
        return modeId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isSteady() {
        return steady;
    }
}
