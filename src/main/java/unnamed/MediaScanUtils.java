package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanUtils {
    /** Asks the media scanner to index the file, so it shows in other apps. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
