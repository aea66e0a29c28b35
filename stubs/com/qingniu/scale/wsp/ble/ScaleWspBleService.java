package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

/**
 * Stand-in for the maker's WSP scale connection service. The user operations are kept by the
 * session and answer true only while the service runs.
 */
public class ScaleWspBleService {
    public static final ServiceSession SESSION = new ServiceSession();

    public static void start(Context context, BleScale scale, BleUser user) {
        SESSION.start(scale, user);
    }

    public static void stop(Context context) {
        SESSION.stop();
    }

    public static boolean reset(Context context) {
        return SESSION.isRunning();
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return SESSION.deleteUsers(userIndexes);
    }

    public static boolean identifyWeight(Context context, double weight) {
        return SESSION.identifyWeight(weight);
    }

    public static boolean setFatMeasurementSwitch(Context context, boolean closeMeasureFat, boolean effectDurable) {
        return SESSION.setFatMeasurementSwitch(closeMeasureFat, effectDurable);
    }
}
