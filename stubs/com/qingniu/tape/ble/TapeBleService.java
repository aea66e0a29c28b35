package com.qingniu.tape.ble;

import android.content.Context;

import com.qingniu.tape.model.TapeUser;

/**
 * Stand-in for the maker's measuring tape connection service. No tape is reached: it keeps the
 * tape it was started with until stopped.
 */
public class TapeBleService {
    private static TapeUser tapeUser;

    public static synchronized void start(Context context, TapeUser user) {
        tapeUser = user;
    }

    public static synchronized void stop(Context context) {
        tapeUser = null;
    }

    public static synchronized TapeUser getTapeUser() {
        return tapeUser;
    }
}
