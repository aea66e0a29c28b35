/*
 * Rebuilds a measurement result from values the app saved earlier. generateScaleData packs weight,
 * time, both resistances and heart rate into a new BleScaleData. It then passes that object,
 * together with the stored user and device, through QNScaleData.convertData, which decides whether
 * indicators are calculated.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;

import java.util.Date;

/**
 * 由APP保存的测量值重新生成测量结果，见QNBleApi.generateScaleData
 */
public class QNScaleStoreData {
    private QNUser user;
    private double weight;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    // 秤的类别
    private int category;
    private Date measureTime;
    // 用户管理秤标识
    private int userScaleFlag;
    private QNBleDevice bleDevice;

    /**
     * Each call builds a fresh BleScaleData and QNScaleData, so calling it twice gives two
     * separate results. With no user, or a user with an unknown gender, the result carries only
     * the raw measured values.
     */
    public QNScaleData generateScaleData() {
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(measureTime);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setHeartRate(heartRate);
        // A null bleDevice makes convertData use algorithm 1 and treat the user as not on a
        // user-management scale.
        return new QNScaleData().convertData(data, user, bleDevice);
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public void setUserScaleFlag(int userScaleFlag) {
        this.userScaleFlag = userScaleFlag;
    }

    public void setBleDevice(QNBleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}
