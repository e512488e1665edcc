/*
 * Keeps ad images as files in the app's cache directory, one file per URL. ensureCached downloads
 * an image only when its file is missing, and isValidImage later checks that the stored file
 * decodes as an image, so callers download while loading and check before display. Failures at any
 * step give a false result rather than an exception.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import unnamed.CacheDirs;
import unnamed.FileUtils;
import unnamed.IoUtils;
import unnamed.StringUtils;

class ImageCache {

    /**
     * The name comes from StringUtils.toFileName. isValidImage finds a download only because it
     * and ensureCached both resolve the same URL through this method.
     */
    static File cacheFile(final Context context, final String url) {
        final File dir = CacheDirs.getCacheDir(context);
        final String fullFileName = StringUtils.toFileName(url);
        return new File(dir, fullFileName);
    }

    static boolean isValidImage(final Context context, final String url) {
        boolean result = false;
        try {
            final File file = cacheFile(context, url);
            if (file.exists()) {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // Only the header is read, so no pixel memory is allocated. A file that does not
                // decode leaves the width or height non-positive, which gives false.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), opts);
                result = (opts.outWidth > 0 && opts.outHeight > 0);
            }
        } catch (final Throwable e) {
        }
        return result;
    }

    static boolean ensureCached(final Context context, final String url) {
        boolean result = false;
        // An empty URL gives false without touching the disk or the network.
        if (!StringUtils.isEmpty(url)) {
            try {
                final File file = ImageCache.cacheFile(context, url);
                result = ImageCache.downloadImage(file, url);
            } catch (final Throwable e) {
            }
        }
        return result;
    }

    static boolean downloadImage(final File file, final String url) {
        // Any existing regular file counts as cached, with no check of its content or age.
        boolean result = file.exists() && file.isFile();
        if (!result) {
            InputStream input = null;
            FileOutputStream output = null;
            try {
                final URLConnection conn = new URL(url).openConnection();
                // Only HTTP(S) connections are read. A connection of any other kind leaves result
                // false, and the finally block deletes the target file.
                if (conn instanceof HttpURLConnection) {
                    final HttpURLConnection httpConn = (HttpURLConnection) conn;
                    httpConn.setRequestMethod("GET");
                    httpConn.setConnectTimeout(10000);
                    httpConn.setReadTimeout(10000);
                    httpConn.setDoInput(true);
                    httpConn.connect();
                    // Any status other than 200 counts as a failure.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        input = httpConn.getInputStream();
                        if (input != null) {
                            output = new FileOutputStream(file);
                            FileUtils.copy(input, output, 8192);
                            result = file.exists();
                        }
                    }
                }
            } catch (final Throwable e) {
            } finally {
                IoUtils.close(output);
                IoUtils.close(input);
                // A partial file left by a failed copy would count as cached.
                if (!result) {
                    file.delete();
                }
            }
        }
        return result;
    }

}
