/*
 * Closes any Closeable while swallowing every Throwable, so cleanup in finally blocks never
 * throws.
 */
package unnamed;

import java.io.Closeable;

public class IoUtils {
    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
