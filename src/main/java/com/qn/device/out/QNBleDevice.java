/*
 * Builds a scale handle either from a scan or from a known model id and MAC, then answers
 * questions about that scale from its authorized model entry. Both builders fill this same object
 * and return it, or return null when SdkConfig.findModel finds no model. buildFromScan reuses
 * buildWithModelAndMac and then adds the name and RSSI. Getters other than mac, name and rssi read
 * through the model, so they need a successful build first. Each feature check is an exact string
 * lookup in the model's feature set.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.bean.FileData;

import qn.sdk.core.util.SdkConfig;

/**
 * 体脂秤设备，型号的属性来自初始化文件中授权的型号(见FileDataParser)
 */
public class QNBleDevice {
    private String mac;
    private String bluetoothName;
    private int rssi;
    /**
     * The authorized model entry, null until a build succeeds; every model-based getter
     * dereferences it.
     */
    private FileData.ModelsBean model;

    /**
     * @return 广播不是秤的，或型号未授权时为null
     */
    public QNBleDevice buildFromScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi);
        // The advertisement is checked as a scale first, and only then is the model looked up.
        // Either failure returns null.
        if (!ScaleBleUtils.isQNScale(result)
                || buildWithModelAndMac(ScaleBleUtils.getModelId(result), device.getAddress()) == null) {
            return null;
        }
        // Name and RSSI are set only after the model and MAC were accepted, so a null return
        // leaves them as they were.
        this.bluetoothName = result.getScanRecord().getDeviceName();
        this.rssi = rssi;
        return this;
    }

    /**
     * @return 型号未授权时为null
     */
    public QNBleDevice buildWithModelAndMac(String modeId, String mac) {
        // A device built only through this method keeps a null name and RSSI 0.
        FileData.ModelsBean modelsBean = SdkConfig.findModel(modeId);
        if (modelsBean == null) {
            return null;
        }
        this.model = modelsBean;
        this.mac = mac;
        return this;
    }

    public String getMac() {
        return mac;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * 内部型号
     */
    public String getModeId() {
        return model.getInternalModel();
    }

    public int getDeviceType() {
        return model.getDeviceType();
    }

    public int getScaleCategory() {
        return model.getScaleCategory();
    }

    public int getDefaultAlgorithm() {
        return model.getDefaultAlgorithm();
    }

    public boolean getOneToOne() {
        // Feature names must match the init file's strings exactly, for example "one_to_one".
        return model.hasFeature("one_to_one");
    }

    public boolean isNewBroadcastScale() {
        return model.hasFeature("new_broadcast");
    }

    public boolean isSupportWifi() {
        return model.hasFeature("wifi");
    }

    public boolean isThirdPartyScale() {
        return model.hasFeature("third_party");
    }

    public boolean isSupportEightElectrodes() {
        return model.hasFeature("eight_electrodes");
    }

    public boolean isSupportReadDeviceInfo() {
        return model.hasFeature("read_device_info");
    }

    public boolean isSupportUpdateIdentifyWeight() {
        return model.hasFeature("identify_weight");
    }

    public boolean isSupportVisitorResistanceAdjust() {
        return model.hasFeature("visitor_resistance_adjust");
    }

    public boolean isSupportBow() {
        return model.hasFeature("bow");
    }

    public boolean isSupportReadSN() {
        return model.hasFeature("read_sn");
    }

    /**
     * 用户管理秤(类型140)
     */
    public boolean isUserScale() {
        return getDeviceType() == 140;
    }

    /**
     * VA用户管理秤：类别128、129、134
     */
    public boolean isVaScale() {
        // Category is read once, so the three comparisons use the same value.
        int category = getScaleCategory();
        return category == 128 || category == 129 || category == 134;
    }

    public boolean isOldWspScale() {
        // Category 131 and category 132 are told apart by exact equality, so a device is at most
        // one of old or new wsp.
        return getScaleCategory() == 131;
    }

    public boolean isNewWspScale() {
        return getScaleCategory() == 132;
    }
}
