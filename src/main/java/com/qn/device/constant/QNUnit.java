/*
 * Weight unit codes as int constants 0 to 3, kg first, in an interface used only to hold them.
 */
package com.qn.device.constant;

/**
 * 体重单位，QNConfig.setUnit和convertWeight使用
 */
public interface QNUnit {
    int WEIGHT_UNIT_KG = 0;
    int WEIGHT_UNIT_LB = 1;
    int WEIGHT_UNIT_JIN = 2;
    int WEIGHT_UNIT_ST = 3;
}
