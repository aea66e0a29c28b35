/*
 * Holds one kitchen scale's advertisement, filled by buildData. The caller says whether the scale
 * is Bluetooth-connected; every other field comes from the ScanResult.
 */
package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * 厨房秤：广播厨房秤(类型123)或蓝牙连接的厨房秤(类型101)
 */
public class QNBleKitchenDevice {
    private String mac;
    private String modeId;
    private String bluetoothName;
    private int rssi;
    // 是否为蓝牙连接的厨房秤
    private boolean bluetooth;
    // 广播中的重量(g)
    private double weight;
    private boolean steady;

    public void buildData(ScanResult result, boolean bluetooth) {
        mac = result.getDevice().getAddress();
        modeId = ScaleBleUtils.getModelId(result);
        bluetoothName = result.getScanRecord().getDeviceName();
        rssi = result.getRssi();
        this.bluetooth = bluetooth;
        // Negative raw values are clamped to 0, and the result is divided by 10 to give grams, so
        // a raw 1234 becomes 123.4 g. The broadcast body scale divides by 100 instead.
        weight = Math.max(ScaleBleUtils.getWeightValue(result), 0) / 10.0;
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

    public boolean isBluetooth() {
        return bluetooth;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isSteady() {
        return steady;
    }
}
