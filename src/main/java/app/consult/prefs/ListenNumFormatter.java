package app.consult.prefs;

/**
 * Counts as people read them: up to 9999 as they are, then in 万 with one decimal.
 */
public class ListenNumFormatter {
    public static String format(Number count) {
        if (count == null) {
            return "0";
        }
        long n = count.longValue();
        if (n < 10000) {
            return String.valueOf(n);
        }
        return DecimalFormatUtil.getSingleData(n / 10000.0, false) + "万";
    }
}
