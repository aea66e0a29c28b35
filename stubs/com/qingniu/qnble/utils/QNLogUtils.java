package com.qingniu.qnble.utils;

import android.util.Log;

/**
 * Stand-in for the maker's logger. With two or more parts the first is the tag and the rest are
 * joined into the message. Every line goes to logcat and to the external log listener; nothing
 * is written to files.
 */
public class QNLogUtils {
    private static final String DEFAULT_TAG = "QNLogUtils";

    public static void log(String... parts) {
        output(Log.DEBUG, parts);
    }

    public static void logAndWrite(String... parts) {
        output(Log.INFO, parts);
    }

    public static void error(String... parts) {
        output(Log.ERROR, parts);
    }

    public static void companyLog(String... parts) {
        output(Log.DEBUG, parts);
    }

    private static void output(int priority, String[] parts) {
        String tag = parts.length > 1 ? parts[0] : DEFAULT_TAG;
        StringBuilder message = new StringBuilder();
        for (int i = parts.length > 1 ? 1 : 0; i < parts.length; i++) {
            message.append(parts[i]);
        }
        Log.println(priority, tag, message.toString());
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getQnExternalLogListener();
        if (listener != null) {
            listener.onExternalLog(tag + ": " + message);
        }
    }
}
