package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.WSPWiFIInfo;

/**
 * Stand-in for the maker's BLE body scale connection service.
 */
public class ScaleBleService {
    public static final ServiceSession SESSION = new ServiceSession();

    public static void start(Context context, BleScale scale, BleUser user) {
        SESSION.start(scale, user);
    }

    public static void stop(Context context) {
        SESSION.stop();
    }

    /**
     * Sends the WiFi setup to a dual-mode scale; the session's scale keeps it.
     *
     * @return false when the service is not running
     */
    public static boolean setWiFiInfo(Context context, WSPWiFIInfo wifiInfo) {
        return SESSION.setWiFiInfo(wifiInfo);
    }
}
