/*
 * Single callback with a numeric result code and message; ScaleExample prints both for every call.
 */
package com.qn.device.listener;

/**
 * 接口调用结果，code为CheckStatus的code
 */
public interface QNResultCallback {
    void onResult(int code, String msg);
}
