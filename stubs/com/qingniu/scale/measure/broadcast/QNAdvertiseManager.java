package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.scale.decoder.AdvertiseStatusCallback;

/**
 * Stand-in for the maker's advertiser, which lets a broadcast scale show the phone's unit. It
 * sends nothing over the air: it keeps what it advertises until stopped.
 */
public class QNAdvertiseManager {
    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();

    private AdvertiseStatusCallback callback;
    private boolean advertising;
    private int unit;

    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        INSTANCE.callback = callback;
        return INSTANCE;
    }

    public void advertise(Context context, String mac, String modelId, int unit) {
        this.unit = unit;
        advertising = true;
        callback.onStartSuccess();
    }

    public void stop(Context context) {
        advertising = false;
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public int getUnit() {
        return unit;
    }
}
