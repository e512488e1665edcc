package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The folder where house-ad images are cached.
 */
public class CacheDirs {
    /**
     * A "mad" folder in the app's cache folder, created when missing; the cache folder itself if
     * it cannot be created.
     */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "mad");
        return dir.isDirectory() || dir.mkdirs() ? dir : context.getCacheDir();
    }
}
