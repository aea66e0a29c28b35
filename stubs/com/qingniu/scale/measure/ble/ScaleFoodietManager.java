package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;

/**
 * Stand-in for the maker's kitchen scale connection. At connect it takes the unit and tare to send
 * to the kitchen scale from ScaleConfigManager's BleScaleConfig, and keeps them until stopped.
 */
public class ScaleFoodietManager {
    private static final ScaleFoodietManager INSTANCE = new ScaleFoodietManager();

    public final ServiceSession session = new ServiceSession();
    private int unit;
    private boolean peel;

    public static ScaleFoodietManager getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(BleScale scale) {
        BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
        unit = config.getKitchenUnit();
        peel = config.isKitchenPeel();
        session.start(scale, null);
    }

    public void stopConnect() {
        session.stop();
        unit = 0;
        peel = false;
    }

    public int getUnit() {
        return unit;
    }

    public boolean isPeel() {
        return peel;
    }
}
