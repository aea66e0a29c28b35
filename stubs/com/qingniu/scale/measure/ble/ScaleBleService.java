package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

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
}
