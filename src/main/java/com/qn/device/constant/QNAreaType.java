/*
 * Two regions with fixed codes 0 and 1, read through getCode rather than ordinal.
 */
package com.qn.device.constant;

/**
 * 用户所在地区，决定体脂的评判标准
 */
public enum QNAreaType {
    AreaTypeAsia(0),
    AreaTypeOther(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
