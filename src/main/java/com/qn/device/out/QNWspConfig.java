/*
 * Bundles the options for one connection to a WSP scale as mutable fields with getters and
 * setters. It covers the current user and a visitor, register or change mode, a fallback data URL,
 * display and heart-rate switches, Bluetooth transfer, bow location, slots to delete, WiFi,
 * firmware update settings, SN reading and screen delay. Only deleteUsers has a non-null default,
 * and its setter keeps it non-null. The other object fields stay null until set.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * wsp秤的连接配置
 */
public class QNWspConfig {
    // 当前连接的用户，为null时只配网
    private QNUser curUser;
    // 访客模式
    private boolean visitor;
    // 注册新用户
    private boolean regist;
    // 修改已注册用户的信息
    private boolean change;
    // ServeUrl为空时作为秤的数据上传地址
    private String dataUrl;
    // 秤上不显示体重
    private boolean hideWeight;
    // 关闭心率测量
    private boolean closeHeartRate;
    // 测量数据通过蓝牙传输
    private boolean bleTransfer;
    // bow秤的经度
    private String longitude;
    // bow秤的纬度
    private String latitude;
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

    /**
     * Stored as given. Null here is the case the field comment describes as network setup only.
     */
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

    public String getDataUrl() {
        return dataUrl;
    }

    /**
     * No format check happens here. Use of this value depends on the WiFi config's URL being
     * empty, so it matters only when that URL is missing.
     */
    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public boolean isBleTransfer() {
        return bleTransfer;
    }

    public void setBleTransfer(boolean bleTransfer) {
        this.bleTransfer = bleTransfer;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Kept as a string with no parsing or range check, so "abc" is stored just as "120.5" is.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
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
     * WiFiConfig's own check methods are not called here, so invalid values are stored too.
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
