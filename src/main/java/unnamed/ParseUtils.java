/*
 * Lenient parsing of strings into int, long and boolean with caller defaults, plus a linear
 * interpolation helper.
 */
package unnamed;

public class ParseUtils {
    public static float interpolate(float percent, float min, float max) {
        // Maps a 0 to 100 percent onto the range min to max. For example, percent 25 with min 10
        // and max 30 gives 20 * 25 / 100 + 10 = 15; values outside 0 to 100 extrapolate.
        return (max - min) * percent / 100f + min;
    }

    public static int parseIntOrDefault(String value, int defValue) {
        int result = defValue;
        if(value != null && value.length() > 0)
            try {
                // Input is trimmed first, so " 42 " parses to 42. Null, empty or unparseable input
                // returns defValue.
                result = Integer.parseInt(value.trim());
            } catch (Throwable throwable) { throwable.printStackTrace(); }
        return result;
    }

    public static long parseLongOrDefault(String value, long defValue) {
        long result = defValue;
        if(value != null && value.length() > 0)
            try {
                result = Long.parseLong(value.trim());
            } catch (Throwable throwable) { throwable.printStackTrace(); }
        return result;
    }

    public static boolean parseBooleanOrDefault(String value, boolean defValue) {
        boolean result = defValue;
        if(value != null && value.length() > 0)
            try {
                // parseBoolean never throws, so any trimmed text other than a case-insensitive
                // "true" gives false rather than defValue.
                result = Boolean.parseBoolean(value.trim());
            } catch (Throwable throwable) { throwable.printStackTrace(); }
        return result;
    }
}
