package com.qingniu.scale.decoder.utils;

/**
 * Stand-in for the maker's unit conversions. The broadcast encoding sets one bit per unit:
 * kg 0x01, lb 0x02, jin 0x04, st 0x08, for the BLE unit codes 0 to 3; any other code is kg.
 */
public class UnitTransform {

    public static int bleToBroadcast(int bleUnit) {
        if (bleUnit < 0 || bleUnit > 3) {
            return 0x01;
        }
        return 1 << bleUnit;
    }
}
