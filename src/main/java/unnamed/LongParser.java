/*
 * Parses a long, or returns the default for null or malformed input.
 */
package unnamed;

public class LongParser {
    public static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}
