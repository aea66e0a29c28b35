/*
 * Holds one ruler's advertisement: buildData copies the MAC, model id, name and RSSI from a
 * ScanResult, and the getters return them. Until buildData runs, they are null or 0.
 */
package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * 围度尺
 */
public class QNBleRulerDevice {
    private String mac;
    private String modeId;
    private String bluetoothName;
    private int rssi;

    public void buildData(ScanResult result) {
        mac = result.getDevice().getAddress();
        modeId = ScaleBleUtils.getModelId(result);
        bluetoothName = result.getScanRecord().getDeviceName();
        rssi = result.getRssi();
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
}
