package com.qingniu.scale.measure.ble.va;

import android.content.Context;

import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

/**
 * Stand-in for the maker's VA user scale connection. The user operations are kept by the session
 * and answer true only while a connection runs.
 */
public class ScaleVAManagerService {
    private static final ScaleVAManagerService INSTANCE = new ScaleVAManagerService();

    public final ServiceSession session = new ServiceSession();

    public static ScaleVAManagerService getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(Context context, BleScale scale, BleUser user) {
        session.start(scale, user);
    }

    public void stopConnect() {
        session.stop();
    }

    public boolean switchUser(BleUser user) {
        return session.switchUser(user);
    }

    public boolean deleteUser(List<Integer> userIndexes) {
        return session.deleteUsers(userIndexes);
    }

    public boolean identifyWeight(double weight) {
        return session.identifyWeight(weight);
    }

    public boolean setFatMeasurementSwitch(boolean closeMeasureFat, boolean effectDurable) {
        return session.setFatMeasurementSwitch(closeMeasureFat, effectDurable);
    }
}
