package com.qingniu.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;

/**
 * Stand-in for the maker's advertiser, which lets a broadcast scale show the phone's unit, on
 * Android's BluetoothLeAdvertiser. The advertisement is the manufacturer data of company id
 * 0xFFFF: bytes 0-5 the scale's mac (all zero for any scale), 6-7 the model id (4 hex digits,
 * big-endian), 8 the unit in the broadcast encoding. While BleUtils' ignore-advertise flag is set,
 * no advertising starts.
 */
public class QNAdvertiseManager {
    private static final String TAG = "QNAdvertiseManager";
    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();

    private AdvertiseStatusCallback callback;
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback advertiseCallback;

    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        INSTANCE.callback = callback;
        return INSTANCE;
    }

    public synchronized void advertise(Context context, String mac, String modelId, int unit) {
        if (BleUtils.isIgnoreAdvertise()) {
            QNLogUtils.log(TAG, "已设置忽略广播，不发送增强广播");
            return;
        }
        stop(context);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        final AdvertiseStatusCallback statusCallback = callback;
        if (advertiser == null) {
            statusCallback.onStartFailure();
            return;
        }
        byte[] payload = new byte[9];
        String[] macParts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            payload[i] = (byte) Integer.parseInt(macParts[i], 16);
        }
        int model = Integer.parseInt(modelId, 16);
        payload[6] = (byte) (model >> 8);
        payload[7] = (byte) model;
        payload[8] = (byte) unit;
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                statusCallback.onStartSuccess();
            }

            @Override
            public void onStartFailure(int errorCode) {
                statusCallback.onStartFailure();
            }
        };
        advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(false).build(),
                new AdvertiseData.Builder().addManufacturerData(0xFFFF, payload).build(), advertiseCallback);
    }

    public synchronized void stop(Context context) {
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
            advertiser = null;
            advertiseCallback = null;
        }
    }
}
