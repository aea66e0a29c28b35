/*
 * Maps a QNUnit weight unit to the scale protocol's unit number, 1 to 4. Kilograms are 1, and
 * every value that matches no case also maps to 1.
 */
package qn.sdk.core.config;

import com.qn.device.constant.QNUnit;

/**
 * QNUnit单位到秤协议单位的映射
 */
public class UnitMapper {
    public static final int SCALE_UNIT_KG = 1;
    public static final int SCALE_UNIT_LB = 2;
    public static final int SCALE_UNIT_JIN = 3;
    public static final int SCALE_UNIT_ST = 4;

    /**
     * 未知的单位按kg处理
     */
    public static int toScaleUnit(int unit) {
        switch (unit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return SCALE_UNIT_LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return SCALE_UNIT_JIN;
            case QNUnit.WEIGHT_UNIT_ST:
                return SCALE_UNIT_ST;
            // Covers QNUnit.WEIGHT_UNIT_KG and every unmatched value, so an input of -1 returns 1.
            default:
                return SCALE_UNIT_KG;
        }
    }
}
