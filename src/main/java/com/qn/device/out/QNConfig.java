/*
 * Holds app-level settings as plain mutable fields with getters and setters. The unit starts at
 * QNUnit.WEIGHT_UNIT_KG, and the other fields start at false or zero.
 */
package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * APP层的配置，QNBleApi.getConfig返回的对象，修改后立即生效
 */
public class QNConfig {
    // 不检查定位权限和定位开关
    private boolean notCheckGPS;
    // 扫描和连接广播秤时手机同时发送增强广播
    private boolean enhanceBleBroadcast;
    // 体重单位，QNUnit中的值
    private int unit = QNUnit.WEIGHT_UNIT_KG;
    // 扫描时长(ms)，0表示不限制
    private int duration;

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The value is stored as given, with no range check here. Zero is the value the field comment
     * treats as no limit.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
