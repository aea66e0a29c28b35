/*
 * Turns the scan service's broadcasts into discovery-listener callbacks. A scan start arms a
 * delayed stop task on the shared handler and a scan stop cancels it, so a scan with a configured
 * duration ends by itself. A scan failure passes its code straight through. A device broadcast is
 * rebuilt into a ScanResult and dropped unless it is a recognised scale whose model the loaded
 * init file authorizes. It is then turned into the device object for its scale type and reported
 * through the handler, so every discovery callback runs on that handler's thread.
 */
package qn.sdk.core.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNBleRulerDevice;
import com.qn.device.out.QNConfig;

import qn.sdk.core.config.QNConfigManager;
import qn.sdk.core.util.BleScanFilter;

/**
 * 接收扫描服务的广播。action_device_appear带着扫描到的广播：EXTRA_DEVICE(BluetoothDevice)、
 * EXTRA_RSSI、EXTRA_SCAN_RECORD(byte[])；action_scan_fail带EXTRA_SCAN_FAIL_CODE。
 * 只回调初始化文件中授权的型号，并按秤的类型分为体脂秤、广播秤、厨房秤和围度尺。
 * QNConfig的扫描时长大于0时，扫描开始后到时自动停止。
 */
public class DiscoveryReceiver extends BroadcastReceiver {
    public static final String EXTRA_DEVICE = "extra_device";
    public static final String EXTRA_RSSI = "extra_rssi";
    public static final String EXTRA_SCAN_RECORD = "extra_scan_record";
    public static final String EXTRA_SCAN_FAIL_CODE = "extra_scan_fail_code";

    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    private final Context context;
    /**
     * Posted with the configured duration when a scan starts and removed when it stops or
     * restarts; the same instance is used for both, which lets removeCallbacks find it.
     */
    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public DiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "action_start_scan":
                listener.onStartScan();
                // Removing first means a repeated start replaces the earlier timer instead of
                // leaving a second stop queued.
                handler.removeCallbacks(stopTask);
                QNConfig config = QNConfigManager.getInstance().getConfig();
                // A missing config, or a duration of 0 or less, leaves the scan running until it
                // is stopped elsewhere; the duration is in milliseconds as postDelayed takes it,
                // so 5000 stops the scan five seconds after it starts.
                if (config != null && config.getDuration() > 0) {
                    handler.postDelayed(stopTask, config.getDuration());
                }
                break;
            case "action_stop_scan":
                // A scan stopped before its time leaves no pending stop task behind.
                handler.removeCallbacks(stopTask);
                listener.onStopScan();
                break;
            case "action_scan_fail":
                // A broadcast without the code extra is reported as code 0.
                listener.onScanFail(intent.getIntExtra(EXTRA_SCAN_FAIL_CODE, 0));
                break;
            case "action_device_appear":
                onDeviceAppear(intent);
                break;
            default:
        }
    }

    private void onDeviceAppear(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(EXTRA_DEVICE);
        int rssi = intent.getIntExtra(EXTRA_RSSI, 0);
        byte[] scanRecord = intent.getByteArrayExtra(EXTRA_SCAN_RECORD);
        // Both extras are needed to rebuild the ScanResult, so a broadcast lacking either is
        // dropped silently; a missing RSSI is simply read as 0.
        if (device == null || scanRecord == null) {
            return;
        }
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi);
        // BleScanFilter looks the model id up in SdkConfig's authorized models, which start empty,
        // so until an init file is loaded every device is dropped here.
        if (!ScaleBleUtils.isQNScale(result) || !BleScanFilter.accept(result)) {
            return;
        }
        int scaleType = ScaleBleUtils.checkScaleType(result);
        final Runnable report;
        // Types 120 and 121 go to the broadcast-device callback, 123 and 101 to the kitchen
        // callback, the tape type to the ruler callback and every other type to the ordinary
        // device callback; device objects are built here, before posting, and each Runnable only
        // captures its result.
        if (scaleType == 120 || scaleType == 121) {
            final QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
            broadcastDevice.buildData(context, result);
            report = new Runnable() {
                @Override
                public void run() {
                    listener.onBroadcastDeviceDiscover(broadcastDevice);
                }
            };
        } else if (scaleType == 123 || scaleType == 101) {
            final QNBleKitchenDevice kitchenDevice = new QNBleKitchenDevice();
            // The second argument is true only for type 101, the other type sharing this branch.
            kitchenDevice.buildData(result, scaleType == 101);
            report = new Runnable() {
                @Override
                public void run() {
                    listener.onKitchenDeviceDiscover(kitchenDevice);
                }
            };
        } else if (scaleType == ScaleBleUtils.TYPE_TAPE) {
            final QNBleRulerDevice rulerDevice = new QNBleRulerDevice();
            rulerDevice.buildData(result);
            report = new Runnable() {
                @Override
                public void run() {
                    listener.onRulerDeviceDiscover(rulerDevice);
                }
            };
        } else {
            // buildFromScan may reject the record, and a null result reports nothing.
            final QNBleDevice bleDevice = new QNBleDevice().buildFromScan(device, rssi, scanRecord);
            if (bleDevice == null) {
                return;
            }
            report = new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceDiscover(bleDevice);
                }
            };
        }
        // 设备回调放到SDK的handler所在线程
        handler.post(report);
    }

    /**
     * Also run by stopTask when the configured duration elapses; the scan is addressed by the
     * SDK-wide scan id from QNBleApi.
     */
    public void stopScan() {
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }
}
