package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;

import qn.sdk.core.receiver.DiscoveryReceiver;

/**
 * Stand-in for the maker's scanning service, on Android's BluetoothLeScanner. Start and stop report
 * themselves as the local broadcasts action_start_scan and action_stop_scan; each advertisement
 * the scanner delivers goes out as action_device_appear and a failed scan as action_scan_fail,
 * with the extras DiscoveryReceiver names.
 */
public class BleScanService {
    private static String scanId;
    private static BluetoothLeScanner scanner;
    private static ScanCallback scanCallback;

    public static synchronized void startScan(final Context context, String id, boolean disableShowLocation) {
        if (scanner != null) {
            // 重新开始扫描时先停掉上一次的扫描
            scanner.stopScan(scanCallback);
        }
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                if (result.getScanRecord() == null) {
                    return;
                }
                broadcastManager.sendBroadcast(new Intent("action_device_appear")
                        .putExtra(DiscoveryReceiver.EXTRA_DEVICE, result.getDevice())
                        .putExtra(DiscoveryReceiver.EXTRA_RSSI, result.getRssi())
                        .putExtra(DiscoveryReceiver.EXTRA_SCAN_RECORD, result.getScanRecord().getBytes()));
            }

            @Override
            public void onScanFailed(int errorCode) {
                broadcastManager.sendBroadcast(new Intent("action_scan_fail")
                        .putExtra(DiscoveryReceiver.EXTRA_SCAN_FAIL_CODE, errorCode));
            }
        };
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // 蓝牙未开启时系统不提供扫描器
            scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            scanCallback = null;
            return;
        }
        scanId = id;
        broadcastManager.sendBroadcast(new Intent("action_start_scan"));
        scanner.startScan(scanCallback);
    }

    /**
     * Stops the scan started under id; reports action_stop_scan only when that scan was running.
     */
    public static synchronized void stopScan(Context context, String id) {
        if (scanId == null || !scanId.equals(id)) {
            return;
        }
        scanner.stopScan(scanCallback);
        scanId = null;
        scanner = null;
        scanCallback = null;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_stop_scan"));
    }
}
