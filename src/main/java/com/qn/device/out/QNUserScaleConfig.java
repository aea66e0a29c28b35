/*
 * Bundles the options for one connection to a user-management scale as mutable fields with getters
 * and setters. It covers the current user and a visitor, register or change mode, the users
 * already on the scale, slots to delete, fat-measurement switches, area, WiFi, firmware update
 * settings, SN reading and screen delay. Only deleteUsers has a non-null default, and its setter
 * keeps it non-null. The other object fields stay null until set.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户管理秤的连接配置
 */
public class QNUserScaleConfig {
    // 当前连接的用户，为null时只配网
    private QNUser curUser;
    // 访客模式
    private boolean visitor;
    // 注册新用户
    private boolean regist;
    // 修改已注册用户的信息
    private boolean change;
    // 秤上已注册的用户，其余坑位连接后删除
    private List<QNUser> userlist;
    // 关闭体脂测量
    private boolean closeMeasureFat;
    // 体脂测量开关长期有效
    private boolean longTimeValid;
    // 用户所在地区，QNAreaType的code
    private int qnAreaType;
    // 连接后要删除的用户坑位
    private List<Integer> deleteUsers = new ArrayList<>();
    // 配网信息，为null时不配网
    private QNWiFiConfig wifiConfig;
    // 固件升级地址
    private String otaUrl;
    // 配网密钥，16个字符
    private String encryption;
    // 固件升级配置，需要先设置QNBleOTAListener
    private QNBleOTAConfig otaConfig;
    // 连接后读取秤的SN
    private boolean readSN;
    // 延迟息屏
    private boolean delayScreenOff;

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    /**
     * Returns the stored list itself, or null if it was never set, since no default is given.
     */
    public List<QNUser> getUserlist() {
        return userlist;
    }

    /**
     * The list reference is kept, not copied, so later changes by the caller show through this
     * config.
     */
    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        this.longTimeValid = longTimeValid;
    }

    public int getQnAreaType() {
        return qnAreaType;
    }

    public void setQnAreaType(int qnAreaType) {
        this.qnAreaType = qnAreaType;
    }

    /**
     * Returns the held list itself, so adding to it changes this config. It is never null, because
     * both the initializer and the setter give a list.
     */
    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    /**
     * null按空列表处理，getDeleteUsers不会返回null
     */
    public void setDeleteUsers(List<Integer> deleteUsers) {
        // A non-null list is kept as given, not copied. Passing null replaces the current list
        // with a new empty one rather than clearing the old one.
        this.deleteUsers = deleteUsers == null ? new ArrayList<Integer>() : deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    /**
     * Stored as given. Null means no network setup for this connection, as the field comment says.
     */
    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    /**
     * No length check happens here, so a string of any length, or null, is stored.
     */
    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    /**
     * Only stored here. Setting the listener that the field comment mentions is up to the caller.
     */
    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }
}
