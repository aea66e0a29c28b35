/*
 * Single callback through which the SDK hands each log line to the app as text.
 */
package com.qn.device.listener;

/**
 * SDK日志回调
 */
public interface QNLogListener {
    void onLog(String log);
}
