/*
 * Four shapes with explicit codes 0 to 3, SHAPE_NONE at 0, read through getCode rather than
 * ordinal.
 */
package com.qn.device.constant;

/**
 * 用户身材，与UserGoal一起选择测量算法
 */
public enum UserShape {
    SHAPE_NONE(0),
    SHAPE_SLIM(1),
    SHAPE_NORMAL(2),
    SHAPE_STRONG(3);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
