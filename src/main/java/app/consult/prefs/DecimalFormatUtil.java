/*
 * Formats doubles as decimal text with BigDecimal: getDoubleData and getSingleData both go through
 * scale, which rounds half up to two or one places, and truncateZero strips trailing zeros from
 * any value whose text is a plain decimal.
 */
package app.consult.prefs;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number text for prices and ids: rounded half up, trailing zeros kept only when asked.
 */
public class DecimalFormatUtil {
    public static String getDoubleData(double value, boolean hasZero) {
        return scale(value, 2, hasZero);
    }

    public static String getSingleData(double value, boolean hasZero) {
        return scale(value, 1, hasZero);
    }

    /**
     * "12.0" gives "12"; null gives "".
     */
    public static String truncateZero(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        if (text.matches("-?\\d+\\.\\d+")) {
            text = new BigDecimal(text).stripTrailingZeros().toPlainString();
        }
        return text;
    }

    private static String scale(double value, int digits, boolean hasZero) {
        // valueOf goes through the double's shortest text, so 2.675 rounds half up to 2.68 rather
        // than by its binary value.
        BigDecimal d = BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP);
        return hasZero ? d.toPlainString() : d.stripTrailingZeros().toPlainString();
    }
}
