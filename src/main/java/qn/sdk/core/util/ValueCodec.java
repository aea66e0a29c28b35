/*
 * Checks decimal-degree text and converts it into a whole count of millionths of a degree;
 * canEncode must pass before encode is called.
 */
package qn.sdk.core.util;

import java.math.BigDecimal;

/**
 * bow秤经纬度的编码：以百万分之一度为单位的整数文本，例如"120.123456"编码为"120123456"。
 * 只有不超过6位小数、绝对值不大于180的十进制度数可以编码。
 */
public class ValueCodec {
    private static final BigDecimal MAX_DEGREE = new BigDecimal(180);

    public static boolean canEncode(String value) {
        try {
            BigDecimal degree = new BigDecimal(value.trim());
            // Scale counts the written decimals: "120.1234567" has scale 7 and is refused, while
            // "-180" passes the 180 bound.
            return degree.abs().compareTo(MAX_DEGREE) <= 0 && degree.scale() <= 6;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String encode(String value) {
        // For any value canEncode accepts, movePointRight(6) leaves no fraction, so setScale(0)
        // needs no rounding; with more than six decimals it would throw ArithmeticException.
        // "-12.5" gives "-12500000".
        return new BigDecimal(value.trim()).movePointRight(6).setScale(0).toPlainString();
    }
}
