/*
 * Splits a byte count into a number and a unit by dividing by 1024 while at least 1024 remains,
 * stopping at GB. Bytes show as a whole number and larger units with two decimals: 1536 gives
 * "1.50" and "KB". Negatives count as 0.
 */
package app.core.consult.prefs;

import java.util.Locale;

/** A byte count as a number and its unit (B, KB, MB, GB). */
public class SizeFormatter {

    public static class FormattedSize {
        public final String value;
        public final String unit;

        FormattedSize(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    public static FormattedSize format(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = Math.max(bytes, 0);
        int i = 0;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new FormattedSize(i == 0 ? String.valueOf((long) size) : String.format(Locale.US, "%.2f", size), units[i]);
    }
}
