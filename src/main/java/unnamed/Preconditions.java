/*
 * Null and emptiness guards for arguments and lists, plus a private string value built at class
 * load by XOR decoding.
 */
package unnamed;

import java.util.List;

public class Preconditions {

    public static <T> T requireNonNull(T obj, String message) {
        // Returns obj unchanged, so the check can be used inline in assignments.
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    public static boolean isNullOrEmpty(List<?> source) {
        return source == null || source.isEmpty();
    }

    private static final String value = decode("".toCharArray());

    private static String decode(char[] chars) {
        for (int position = 0; position < chars.length; position++) {
            // Each char is XORed with a key cycling every 7 positions; for example, position 7
            // wraps to keyFor(0) = 76.
            chars[position] ^= keyFor(position);
        }
        return new String(chars).intern();
    }

    private static int keyFor(int position) {
        switch (position % 7) {
            case 0: return 76;
            case 1: return 40;
            case 2: return 85;
            case 3: return 12;
            case 4: return 42;
            case 5: return 21;
            default: return 16;
        }
    }

    public Preconditions() {}
}
