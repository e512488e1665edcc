package unnamed;

import android.content.Context;

import com.android.appsupport.ytbdata.model.InfoItemsPage;
import com.android.appsupport.ytbdata.model.NextPage;
import com.android.appsupport.ytbdata.model.VideoInfoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the search extractor file from the app's own server in app storage (load). The extractor
 * is code for the device's runtime; this build has no way to run it, so search and loadNextPage
 * return null and the callers fall back to VideoSearchClient.
 */
public class PageLoader {
    private static PageLoader instance;

    public static synchronized PageLoader getInstance() {
        if (instance == null) {
            instance = new PageLoader();
        }
        return instance;
    }

    /**
     * Fetches the file at url into app storage on a worker thread, once per version; packageName
     * is the app the file is for.
     */
    public void load(Context ctx, String url, String packageName, int version) {
        final File target = new File(ctx.getFilesDir(), version + "_" + url.substring(url.lastIndexOf('/') + 1));
        if (target.exists()) {
            return;
        }
        new Thread(() -> download(url, target)).start();
    }

    private static void download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            part.renameTo(target);
        } catch (Throwable ignored) {
            part.delete();
        }
    }

    public InfoItemsPage<VideoInfoItem> search(Context ctx, String query) {
        return null;
    }

    public InfoItemsPage<VideoInfoItem> loadNextPage(Context ctx, NextPage nextPage) {
        return null;
    }
}
