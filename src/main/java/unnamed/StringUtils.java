/*
 * Null-tolerant string helpers, plus a cache file name and a human-readable byte size.
 */
package unnamed;

import java.util.Locale;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Null-safe equality; two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean endsWith(String text, String suffix) {
        // False when either argument is null, instead of throwing.
        return text != null && suffix != null && text.endsWith(suffix);
    }

    /**
     * Null becomes "".
     */
    public static String toText(String text) {
        return text == null ? "" : text;
    }

    /**
     * A file name for caching what the url returns.
     */
    public static String cacheKey(String url) {
        // null and "" give the same key, as do urls with equal hashCode.
        return "json_" + Integer.toHexString(toText(url).hashCode());
    }

    /**
     * For example 1536 gives "1.5 KB" and 3145728 gives "3.0 MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024d;
        int unit = 0;
        // The loop stops at TB, so 2^50 bytes prints "1024.0 TB" rather than moving to a larger
        // unit.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The default locale picks the decimal separator, so German gives "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }
}
