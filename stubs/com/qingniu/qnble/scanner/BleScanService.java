package com.qingniu.qnble.scanner;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Stand-in for the maker's scanning service. It does not scan: start and stop only report
 * themselves as the local broadcasts action_start_scan and action_stop_scan. What a scan finds
 * arrives as action_device_appear, sent in the scanner's place.
 */
public class BleScanService {
    private static String scanId;

    public static synchronized void startScan(Context context, String id, boolean disableShowLocation) {
        scanId = id;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_start_scan"));
    }

    /**
     * Stops the scan started under id; reports action_stop_scan only when that scan was running.
     */
    public static synchronized void stopScan(Context context, String id) {
        if (scanId == null || !scanId.equals(id)) {
            return;
        }
        scanId = null;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_stop_scan"));
    }
}
