/*
 * Converts a duration string, given as characters, into milliseconds for the video detail parser.
 */
package unnamed;

public class DurationParser {
    // Sums the H/M/S parts of a duration such as "PT1H2M3S" into milliseconds; 10000 on malformed input.
    public static int parseDurationMillis(char[] chars) {
        int totalSeconds = 0;
        try {
            for (int i = 0; i < chars.length; i++) {
                if (Character.isDigit(chars[i])) {
                    String digits = "" + chars[i];
                    i++;
                    // Reading past the last character throws ArrayIndexOutOfBoundsException, which
                    // the catch below turns into 10000, so input that ends in a digit, such as
                    // "12", gives 10000.
                    while (Character.isDigit(chars[i])) {
                        digits = digits + chars[i];
                        i++;
                    }
                    int value = Integer.valueOf(digits).intValue();
                    if (chars[i] == 'H') {
                        totalSeconds += value * 3600;
                    } else if (chars[i] == 'M') {
                        totalSeconds += value * 60;
                    } else {
                        // Any letter after the digits other than H or M counts as seconds; for
                        // "PT1H2M3S" this gives 3600 + 120 + 3 = 3723 seconds, returned as
                        // 3723000.
                        totalSeconds += value;
                    }
                }
            }
            return totalSeconds * 1000;
        } catch (Exception e) {
            return 10000;
        }
    }
}
