/*
 * Callbacks for a body-fat scale, each naming the QNBleDevice it concerns. Weight arrives in
 * stages: unsteady values while the user stands on the scale, then one finished QNScaleData.
 * Records kept in the scale's memory come separately through onGetStoredScale. Battery level, SN,
 * height failures and supported functions are reported as they arrive. Most other methods report
 * the outcome of user, reset and configuration commands, as a success flag or an assigned user
 * index.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNUser;

/**
 * 体脂秤测量数据和秤事件回调
 */
public interface QNScaleDataListener {
    void onScaleStateChange(QNBleDevice device, int state);

    /**
     * 测量中的实时体重(kg)
     */
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    /**
     * 本次测量完成的数据
     */
    void onGetScaleData(QNBleDevice device, QNScaleData data);

    /**
     * 秤中存储的历史测量数据
     */
    void onGetStoredScale(QNBleDevice device, QNScaleData data);

    void onGetElectric(QNBleDevice device, int electric);

    void onHeightMeasureFail(QNBleDevice device);

    /**
     * 秤的SN，wsp bow秤的SN也从这里返回
     */
    void onGetSN(QNBleDevice device, String sn);

    /**
     * 用户注册结果，userIndex为秤分配的坑位，小于1表示注册失败
     */
    void onRegisterUserComplete(QNBleDevice device, QNUser user, int userIndex);

    /**
     * 删除用户(包括定向删除)的结果
     */
    void onDeleteUsersResult(QNBleDevice device, boolean success);

    /**
     * 访问(切换)用户的结果
     */
    void onVisitUserResult(QNBleDevice device, boolean success, int userIndex);

    void onSyncUserInfoComplete(QNBleDevice device);

    void onGetBowLocationStatus(QNBleDevice device, boolean locationOpen);

    void onResetResult(QNBleDevice device, boolean success);

    void onUpdateIdentifyWeightResult(QNBleDevice device, boolean success);

    void onSetUserScaleConfigResult(QNBleDevice device, boolean success);

    /**
     * 秤支持的功能，按位表示
     */
    void onGetSupportFunction(QNBleDevice device, int functions);
}
