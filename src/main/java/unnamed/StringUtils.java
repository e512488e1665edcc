package unnamed;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Null-safe string helpers shared by the screens and the ad layer. */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Text for display: null becomes "", surrounding white space is dropped. */
    public static String cleanText(String text) {
        return text == null ? "" : text.trim();
    }

    /** MD5 of the text as 32 hex digits; the same text always gives the same hash. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(cleanNull(text).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(cleanNull(text).hashCode());
        }
    }

    /** A file name for a URL or any text: its hash, so it holds no path characters. */
    public static String toFileName(String text) {
        return hash(text);
    }

    private static String cleanNull(String text) {
        return text == null ? "" : text;
    }
}
