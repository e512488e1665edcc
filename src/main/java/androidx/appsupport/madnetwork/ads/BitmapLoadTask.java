/*
 * Loads an ad image into an ImageView off the main thread. It reads the cached file first and
 * downloads it again when the file is missing or cannot be decoded. The constructor resolves the
 * cache file. loadBitmap decodes or re-fetches in the background, and showBitmap sets the result
 * and makes the view visible on the main thread. If the url is empty, the view is null or the
 * cache file cannot be resolved, cacheFile stays null and the task does nothing.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public final class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private String url;
    private File cacheFile;
    /**
     * A weak reference, so a pending load does not keep a closed screen's view alive. A collected
     * view is skipped.
     */
    private WeakReference<ImageView> imageViewRef;

    private BitmapLoadTask(String url, ImageView imageView) {
        if (imageView != null && ! TextUtils.isEmpty(url)) {
            try {
                this.url = url;
                cacheFile = ImageCache.cacheFile(imageView.getContext(), url);
                imageViewRef = new WeakReference<ImageView>(imageView);
            }
            catch (Throwable e) {}
        }
    }

    // called in background thread
    protected Bitmap loadBitmap(Void... params) {
        if (cacheFile != null) {
            Bitmap bitmap = decodeCachedFile();
            // A null bitmap means the file was absent or did not decode. In either case it is
            // downloaded once more and decoded once more.
            if (bitmap == null) {
                try {
                    System.gc();
                    // A file that does not decode is dropped, so the download runs again.
                    cacheFile.delete();
                    if (ImageCache.downloadImage(cacheFile, url)) {
                        bitmap = decodeCachedFile();
                    }
                }
                catch (Throwable e) {}
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Decodes the cached file, or returns null if it is absent. On an error such as running out of
     * memory, it requests a garbage collection and tries exactly once more.
     */
    private Bitmap decodeCachedFile() {
        try {
            return cacheFile.exists()? BitmapFactory.decodeFile(cacheFile.getPath()) : null;
        }
        catch (Throwable e) {
            System.gc();
            try {
                return cacheFile.exists()? BitmapFactory.decodeFile(cacheFile.getPath()) : null;
            }
            catch (Throwable ignored) { return null; }
        }
    }

    // called in main thread
    protected void showBitmap(Bitmap bitmap) {
        // A null bitmap leaves the view unchanged, including its visibility.
        if (imageViewRef != null && bitmap != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                try {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }
                catch (Throwable e) {}
            }
        }
    }

    public static void load(String url, ImageView imageView) {
        new BitmapLoadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to the image cache's validity check for the file behind this url.
     */
    public static boolean isCached(Context ctx, String url) {
        return ImageCache.isValidImage(ctx, url);
    }

    @Override protected Bitmap doInBackground(Void[] params) { return loadBitmap(params); }
    @Override protected void onPostExecute(Bitmap bitmap) { showBitmap(bitmap); }
}
