/*
 * A broadcast receiver that passes connection-service broadcasts to a
 * QNBleConnectionChangeListener for one device, matched by MAC. isFor is the shared MAC filter,
 * which the data and event receivers also use. On DEVICE_READY it reports onConnected and then,
 * for a device that supports WiFi, hands the stored QNWiFiConfig to ScaleBleService as a
 * WSPWiFIInfo.
 */
package qn.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * 接收连接服务的连接过程广播，只回调当前设备的事件。
 * 各连接广播都带有设备mac(EXTRA_MAC)，连接状态带EXTRA_STATE，错误带EXTRA_ERROR_CODE。
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionReceiver";
    public static final String EXTRA_MAC = "extra_mac";
    public static final String EXTRA_STATE = "extra_state";
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    /**
     * 连接超时时回调的错误码
     */
    public static final int ERROR_CONNECT_TIMEOUT = -1;

    private QNBleDevice device;
    private QNBleConnectionChangeListener listener;
    // connectDeviceSetWiFi设置的配网信息
    private QNWiFiConfig wiFiConfig;

    /**
     * 广播是否属于mac为mac的设备
     */
    public static boolean isFor(String mac, Intent intent) {
        // The check is case-insensitive, so "aa:bb" matches "AA:BB". A null MAC, or an intent with
        // no MAC extra, gives false.
        return mac != null && mac.equalsIgnoreCase(intent.getStringExtra(EXTRA_MAC));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both listener and device must be set first. Otherwise each broadcast is ignored, and no
        // WiFi info is sent either.
        if (listener == null || device == null || !isFor(device.getMac(), intent)) {
            return;
        }
        String action = intent.getAction();
        QNLogUtils.log(TAG, "onReceive--" + action);
        switch (action) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra reports 0. ScaleDataReceiver handles this same action with
                // its own listener.
                listener.onScaleStateChange(device, intent.getIntExtra(EXTRA_STATE, 0));
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
                // A missing error extra reports 0, which differs from the -1 used for a timeout.
                listener.onConnectError(device, intent.getIntExtra(EXTRA_ERROR_CODE, 0));
                break;
            case "com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED":
                listener.onServiceSearchComplete(device);
                break;
            case "com.qingniu.ble.BROADCAST_ON_START_INTERACTING":
                listener.onStartInteracting(device);
                break;
            case "com.qingniu.ble.DEVICE_READY":
                listener.onConnected(device);
                // Runs after onConnected, so the listener learns of the connection before the WiFi
                // info is sent. It runs only on this action.
                sendWiFiConfig(context);
                break;
            case "com.qingniu.ble.BROADCAST_CONNECT_OUTTIME":
                // A timeout reaches the listener through the same onConnectError path, with
                // ERROR_CONNECT_TIMEOUT in place of a broadcast code.
                listener.onConnectError(device, ERROR_CONNECT_TIMEOUT);
                break;
            default:
        }
    }

    /**
     * 支持WiFi的秤连接就绪后，把connectDeviceSetWiFi设置的配网信息交给秤的连接
     */
    private void sendWiFiConfig(Context context) {
        // The device is non-null here because onReceive already checked it. A null WiFi config
        // means no network setup.
        if (wiFiConfig == null || !device.isSupportWifi()) {
            return;
        }
        WSPWiFIInfo wifiInfo = new WSPWiFIInfo();
        wifiInfo.setWifiName(wiFiConfig.getSsid());
        wifiInfo.setWifiPassword(wiFiConfig.getPwd());
        wifiInfo.setServerUrl(wiFiConfig.getServeUrl());
        // The result is only logged and is not passed to the listener.
        boolean result = ScaleBleService.setWiFiInfo(context, wifiInfo);
        QNLogUtils.logAndWrite(TAG, "sendWiFiConfig--发送配网信息:" + wifiInfo + "，结果:" + result);
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public QNWiFiConfig getWiFiConfig() {
        return wiFiConfig;
    }

    public void setWiFiConfig(QNWiFiConfig wiFiConfig) {
        this.wiFiConfig = wiFiConfig;
    }
}
