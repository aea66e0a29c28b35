/*
 * Turns a BleScaleData into a result object by copying its weight, time, BMI, body-fat rate, BMR,
 * both resistances and heart rate into fields. convertData first runs the device's default
 * algorithm on the data when a usable user is given, then hands over to
 * convertDataWithPhysiqueCalculation for the copy. Getters then expose the copied values.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.Date;

/**
 * 一次测量的结果
 */
public class QNScaleData {
    private double weight;
    private Date measureTime;
    private double bmi;
    private double bodyFatRate;
    private double bmr;
    private int resistance50;
    private int resistance500;
    private int heartRate;

    /**
     * 取出BleScaleData中已经计算好的指标
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        // Every field is assigned from data, so a null data throws NullPointerException. The
        // method returns this, so one new object can be created and filled in a single expression.
        weight = data.getWeight();
        measureTime = data.getMeasureTime();
        bmi = data.getBmi();
        bodyFatRate = data.getBodyFatRate();
        bmr = data.getBmr();
        resistance50 = data.getResistance50();
        resistance500 = data.getResistance500();
        heartRate = data.getHeartRate();
        return this;
    }

    /**
     * 按用户和设备的默认算法计算指标；没有用户时只带测量值
     */
    QNScaleData convertData(BleScaleData data, QNUser user, QNBleDevice device) {
        // toBleUser returns null for any gender other than "male" or "female", so such a user
        // skips the calculation just as a null user does.
        BleUser bleUser = user == null ? null : user.toBleUser(user, device != null && device.isUserScale());
        if (bleUser != null) {
            // Without a device the algorithm is 1; otherwise the device's default algorithm is
            // used.
            int algorithm = device == null ? 1 : device.getDefaultAlgorithm();
            // This runs on data before the copy below reads it, so the calculated indicators are
            // already in data when they are copied.
            data.initWithSecAthlete(algorithm, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(),
                    bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
        }
        return convertDataWithPhysiqueCalculation(data);
    }

    public double getWeight() {
        return weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public double getBmr() {
        return bmr;
    }

    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
