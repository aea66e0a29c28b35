package com.qingniu.scale.measure;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the state of one of the maker's connection services. No device is reached: the
 * session keeps the scale and user it was started with until it is stopped.
 */
public class ServiceSession {
    private BleScale scale;
    private BleUser user;

    public synchronized void start(BleScale scale, BleUser user) {
        this.scale = scale;
        this.user = user;
    }

    public synchronized void stop() {
        scale = null;
        user = null;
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
}
