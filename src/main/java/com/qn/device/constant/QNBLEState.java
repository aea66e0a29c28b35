/*
 * No explicit codes, so the reported number is the ordinal 0 to 4 in declaration order; reordering
 * the constants changes it.
 */
package com.qn.device.constant;

/**
 * 系统蓝牙状态，getCurSystemBleState返回其序号
 */
public enum QNBLEState {
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOff,
    PoweredOn
}
