package com.qingniu.scale.decoder;

/**
 * Stand-in for the maker's result of starting the phone's advertising.
 */
public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
