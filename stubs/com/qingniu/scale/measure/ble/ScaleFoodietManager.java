package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.model.BleScale;

/**
 * Stand-in for the maker's kitchen scale connection.
 */
public class ScaleFoodietManager {
    private static final ScaleFoodietManager INSTANCE = new ScaleFoodietManager();

    public final ServiceSession session = new ServiceSession();

    public static ScaleFoodietManager getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(BleScale scale) {
        session.start(scale, null);
    }

    public void stopConnect() {
        session.stop();
    }
}
