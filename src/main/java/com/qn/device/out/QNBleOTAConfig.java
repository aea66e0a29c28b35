/*
 * Holds firmware bytes and a version number set by the caller. The array is stored and returned as
 * is, without copying.
 */
package com.qn.device.out;

/**
 * wsp和用户管理秤的固件升级配置
 */
public class QNBleOTAConfig {
    // 固件数据
    private byte[] OTAData;
    // 固件版本
    private int OTAVer;

    public byte[] getOTAData() {
        return OTAData;
    }

    public void setOTAData(byte[] OTAData) {
        this.OTAData = OTAData;
    }

    public int getOTAVer() {
        return OTAVer;
    }

    public void setOTAVer(int OTAVer) {
        this.OTAVer = OTAVer;
    }
}
