/*
 * Describes the person being measured: id, height, gender string, birthday, athlete type, shape,
 * goal, clothes weight, scale slot and key, display config, own algorithm choice and a
 * fat-measurement flag. toBleUser maps these to the BleUser form used by the connection service,
 * and fillFromBleUser maps back. Gender is kept as the strings "male" and "female" here and as 1
 * and 0 in BleUser.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

import qn.sdk.core.util.DateUtils;

/**
 * 测量用户，由QNBleApi.buildUser构建
 */
public class QNUser {
    private String userId;
    private int height;
    // "male" 或 "female"
    private String gender;
    private Date birthday;
    // 0 普通模式，1 运动员模式
    private int athleteType;
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    // 用户管理秤上的坑位
    private int index;
    // 用户管理秤上的密钥
    private int secret;
    private QNIndicateConfig indicateConfig;
    // 用户自己选择的算法，大于0时优先于身材目标匹配的算法
    private int selfhood;
    // 是否测量体脂
    private boolean measureFat = true;

    /**
     * Sets eleven fields in one call and returns this. selfhood and measureFat are not touched, so
     * they keep earlier values or their defaults.
     */
    public QNUser init(String userId, int height, String gender, Date birthday, int athleteType,
                       UserShape userShape, UserGoal userGoal, double clothesWeight, int index,
                       int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * 转换为连接服务使用的用户；只有用户管理秤带上坑位和密钥
     *
     * @return 性别不是"male"或"female"时为null
     */
    public BleUser toBleUser(QNUser user, boolean isUserScale) {
        int bleGender;
        if ("male".equals(user.gender)) {
            bleGender = 1;
        } else if ("female".equals(user.gender)) {
            bleGender = 0;
        } else {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setUserId(user.userId);
        bleUser.setHeight(user.height);
        bleUser.setGender(bleGender);
        bleUser.setBirthday(user.birthday);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        // For a scale that is not a user-management scale, the slot index and key are not set on
        // the BleUser at all.
        if (isUserScale) {
            bleUser.setUserIndex(user.index);
            bleUser.setUserKey(user.secret);
        }
        // Shape, goal, selfhood, measureFat and the display config are not carried into the
        // BleUser.
        return bleUser;
    }

    /**
     * 从连接服务的用户还原，身材和目标为未设置
     */
    public void fillFromBleUser(BleUser bleUser) {
        // The fields not listed here keep their current values: clothesWeight, selfhood,
        // measureFat and indicateConfig.
        userId = bleUser.getUserId();
        height = bleUser.getHeight();
        // Any gender code other than 1 becomes "female", so an unexpected value such as 2 turns
        // into "female".
        gender = bleUser.getGender() == 1 ? "male" : "female";
        birthday = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
        userShape = UserShape.SHAPE_NONE;
        userGoal = UserGoal.GOAL_NONE;
    }

    public String getUserId() {
        return userId;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public int getIndex() {
        return index;
    }

    public int getSecret() {
        return secret;
    }

    public int getSelfhood() {
        return selfhood;
    }

    public void setSelfhood(int selfhood) {
        this.selfhood = selfhood;
    }

    /**
     * Zero and negative values both mean the user has made no own choice.
     */
    public boolean isSelfhoodValid() {
        return selfhood > 0;
    }

    public boolean isMeasureFat() {
        return measureFat;
    }

    public void setMeasureFat(boolean measureFat) {
        this.measureFat = measureFat;
    }

    /**
     * 没有显示配置时默认显示指标
     */
    public boolean isIndicateDis() {
        return indicateConfig == null || indicateConfig.isShowIndicator();
    }

    @Override
    public String toString() {
        // The birthday is formatted through DateUtils only when it is non-null; otherwise "null"
        // is printed. measureFat and the display config are left out of the text.
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender
                + "', birthday=" + (birthday == null ? null : DateUtils.format(birthday))
                + ", athleteType=" + athleteType + ", userShape=" + userShape
                + ", userGoal=" + userGoal + ", clothesWeight=" + clothesWeight
                + ", index=" + index + ", secret=" + secret + ", selfhood=" + selfhood + "}";
    }
}
