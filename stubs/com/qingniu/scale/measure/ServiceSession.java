package com.qingniu.scale.measure;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.WSPWiFIInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the state of one of the maker's connection services. No device is reached: the
 * session keeps the scale and user it was started with, and what it was last asked to send to the
 * scale, until it is stopped. Each send answers false when the service is not running.
 */
public class ServiceSession {
    private BleScale scale;
    private BleUser user;
    private List<Integer> deletedUsers;
    private Double identifyWeight;
    private Boolean closeMeasureFat;
    private Boolean fatSwitchDurable;

    public synchronized void start(BleScale scale, BleUser user) {
        this.scale = scale;
        this.user = user;
    }

    public synchronized void stop() {
        scale = null;
        user = null;
        deletedUsers = null;
        identifyWeight = null;
        closeMeasureFat = null;
        fatSwitchDurable = null;
    }

    public synchronized boolean isRunning() {
        return scale != null;
    }

    public synchronized BleScale getScale() {
        return scale;
    }

    public synchronized BleUser getUser() {
        return user;
    }

    /**
     * Replaces the user while running.
     *
     * @return false when the service is not running
     */
    public synchronized boolean switchUser(BleUser user) {
        if (scale == null) {
            return false;
        }
        this.user = user;
        return true;
    }

    public synchronized boolean setWiFiInfo(WSPWiFIInfo wifiInfo) {
        if (scale == null) {
            return false;
        }
        scale.setWspWiFIInfo(wifiInfo);
        return true;
    }

    public synchronized boolean deleteUsers(List<Integer> userIndexes) {
        if (scale == null) {
            return false;
        }
        deletedUsers = new ArrayList<>(userIndexes);
        return true;
    }

    public synchronized boolean identifyWeight(double weight) {
        if (scale == null) {
            return false;
        }
        identifyWeight = weight;
        return true;
    }

    public synchronized boolean setFatMeasurementSwitch(boolean closeMeasureFat, boolean effectDurable) {
        if (scale == null) {
            return false;
        }
        this.closeMeasureFat = closeMeasureFat;
        fatSwitchDurable = effectDurable;
        return true;
    }

    public synchronized List<Integer> getDeletedUsers() {
        return deletedUsers;
    }

    public synchronized Double getIdentifyWeight() {
        return identifyWeight;
    }

    public synchronized Boolean getCloseMeasureFat() {
        return closeMeasureFat;
    }

    public synchronized Boolean getFatSwitchDurable() {
        return fatSwitchDurable;
    }
}
