/*
 * Parses a trimmed decimal int: " 42 " gives 42, while null, "4.2" or an overflowing value give
 * defaultValue.
 */
package unnamed;

public class NumberUtils {
    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
