/*
 * Holds the SSID, password and data-upload URL used for WiFi setup. Three checks test each value
 * by a different rule: SSID by UTF-8 byte length, password by character count, and URL by prefix.
 */
package com.qn.device.out;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * 双模秤的WiFi配网信息
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    /**
     * WiFi名称不为空，且不超过32字节
     */
    public boolean checkSSIDVail() {
        // Counts UTF-8 bytes, not characters. A 12-character name made of 3-byte characters is 36
        // bytes long, so it fails.
        return !TextUtils.isEmpty(ssid) && ssid.getBytes(StandardCharsets.UTF_8).length <= 32;
    }

    /**
     * 没有密码(开放网络)，或8到63个字符
     */
    public boolean checkPWDVail() {
        // Counts characters. A null or empty password passes, a 7-character one fails, and both 8
        // and 63 characters pass.
        return TextUtils.isEmpty(pwd) || (pwd.length() >= 8 && pwd.length() <= 63);
    }

    /**
     * 数据上传地址以http://或https://开头
     */
    public boolean checkServerVail() {
        return serveUrl != null && (serveUrl.startsWith("http://") || serveUrl.startsWith("https://"));
    }
}
