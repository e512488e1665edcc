package unnamed;

import java.util.Locale;

/**
 * Turns a byte count into a short readable size, e.g. 1536 gives "1.5 KB".
 */
public class FileSizeFormatter {

    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
