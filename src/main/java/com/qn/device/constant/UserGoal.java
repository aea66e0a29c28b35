/*
 * Four goals with explicit codes 0 to 3, GOAL_NONE at 0. getCode returns the stored number, so
 * reordering the constants does not change it.
 */
package com.qn.device.constant;

/**
 * 用户目标，与UserShape一起选择测量算法
 */
public enum UserGoal {
    GOAL_NONE(0),
    GOAL_LOSE_FAT(1),
    GOAL_STAY_HEALTH(2),
    GOAL_GAIN_MUSCLE(3);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
