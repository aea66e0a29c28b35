package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the maker's service that listens to broadcast and one-to-one scales.
 */
public class ScaleBroadcastService {
    public static final ServiceSession SESSION = new ServiceSession();

    public static void start(Context context, BleScale scale, BleUser user, boolean disableShowLocation) {
        SESSION.start(scale, user);
    }

    public static void stop(Context context) {
        SESSION.stop();
    }
}
