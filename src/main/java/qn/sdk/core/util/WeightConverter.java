/*
 * Converts a weight in kg to the scale's display unit, chosen by its UnitMapper code, and rounds
 * it to one decimal. toWeightString appends the unit name. An unknown unit code is treated as kg.
 */
package qn.sdk.core.util;

import java.math.BigDecimal;

import qn.sdk.core.config.UnitMapper;

/**
 * 把kg体重换算为秤的单位，保留一位小数(四舍五入)
 */
public class WeightConverter {
    private static final double KG_TO_LB = 2.20462262;
    private static final double KG_TO_JIN = 2;
    /**
     * Stone is kg divided by 6.35029318, stored as a multiplier like the other factors.
     */
    private static final double KG_TO_ST = 1 / 6.35029318;

    public static double convert(double weight, int scaleUnit) {
        double value;
        switch (scaleUnit) {
            case UnitMapper.SCALE_UNIT_LB:
                value = weight * KG_TO_LB;
                break;
            case UnitMapper.SCALE_UNIT_JIN:
                value = weight * KG_TO_JIN;
                break;
            case UnitMapper.SCALE_UNIT_ST:
                value = weight * KG_TO_ST;
                break;
            default:
                value = weight;
        }
        // Going through String.valueOf rounds the decimal text the double prints as, not its
        // binary value: 70 kg in lb, 154.3235834, becomes 154.3, and 70 kg in st, about 11.02,
        // becomes 11.0.
        return new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 例如 "154.3lb"
     */
    public static String toWeightString(double weight, int scaleUnit) {
        String unitName;
        switch (scaleUnit) {
            case UnitMapper.SCALE_UNIT_LB:
                unitName = "lb";
                break;
            case UnitMapper.SCALE_UNIT_JIN:
                unitName = "斤";
                break;
            case UnitMapper.SCALE_UNIT_ST:
                unitName = "st";
                break;
            default:
                unitName = "kg";
        }
        // Appends the double's own text, so whole values keep their ".0": 70 kg gives "70.0kg".
        return convert(weight, scaleUnit) + unitName;
    }
}
