package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils2 {
    /**
     * The folder sub under the shared storage root, made when missing; where that can't be made,
     * the same folder under the app's own external files folder.
     */
    public static File getStorageDir(Context context, String sub) {
        File dir = new File(Environment.getExternalStorageDirectory(), sub);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(context.getExternalFilesDir(null), sub);
            dir.mkdirs();
        }
        return dir;
    }
}
