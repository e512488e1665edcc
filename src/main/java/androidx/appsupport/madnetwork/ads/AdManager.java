/*
 * Loads one interstitial ad in the background and shows it in a full-screen activity, passing its
 * events on to the caller's AdCallback. load() starts DetailsLoadTask on the thread pool. The
 * task's result returns on the main thread through internalCallback, which updates the manager's
 * state before the caller is told. show() checks the cache, points the static relay at
 * internalCallback and starts MAdActivity with the details. The activity then reports impression,
 * click and close through that relay. Because the relay is static, the manager that last called
 * show() receives the activity's events.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import unnamed.AdListFetcher;
import unnamed.AdRequestHelper;
import unnamed.AppUtils;
import unnamed.IntentHelper;
import unnamed.StringUtils;

public class AdManager {
    /**
     * This shared relay is the only path from MAdActivity back to a manager. show() sets its
     * target, and a close clears it again.
     */
    final static CallbackRelay relay = new  CallbackRelay();
    private Context context;
    AdCallback callback;
    /**
     * Holds the ad chosen by the last successful load. It is null before any load and becomes null
     * again once the ad closes.
     */
    NativeMAdDetails loadedDetails;
    /**
     * Set by load() and cleared on load success, load failure or close. The load-error and close
     * paths clear it even when no callback is set.
     */
    boolean loading;
    /**
     * Handler() binds to the constructing thread's Looper, so the manager must be built on a
     * thread that has one, usually the main thread.
     */
    Handler handler;

    public AdManager(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException("ctx must not be null");
        }
        context = ctx;
        handler = new Handler();
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * An ad counts as loaded only when details exist and both the icon and the main image files
     * are cached. Any exception during the check gives false. For example, a video ad whose image
     * failed to cache was still delivered, but it reports false here.
     */
    public boolean isLoaded() {
        try {
            return loadedDetails != null &&
                    ImageCache.cacheFile(context, loadedDetails.getIconUrl()).exists() &&
                    ImageCache.cacheFile(context, loadedDetails.getImageUrl()).exists();
        } catch (Throwable ignored) { return false; }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The flag is set before the task starts, so isLoading() is true at once. If the task cannot
     * start, the flag is reset and the error reaches the callback synchronously.
     */
    public void load() {
        try {
            loading = true;
            // The task reports to internalCallback, so the manager updates its own state before
            // the caller hears anything.
            DetailsLoadTask task = new DetailsLoadTask(context, internalCallback);
            task.executeOnExecutor(DetailsLoadTask.THREAD_POOL_EXECUTOR);
        }
        catch (Throwable e) {
            loading = false;
            internalCallback.onLoadError(e.getMessage());
        }
    }

    public void show() {
        if (isLoaded()) {
            try {
                // The relay is pointed at this instance before launch, so events the activity
                // posts reach this manager and not an earlier one.
                relay.target = internalCallback;

                // open the interstitial activity
                Intent intent = new Intent(context, MAdActivity.class);
                intent.putExtra("data", loadedDetails);
                // Number of seconds the activity counts down before its back control appears.
                intent.putExtra("delay", 3);
                // NEW_TASK lets startActivity work when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            catch (Throwable e) {
                // A failed launch is reported as a show error followed by a close. The close
                // clears the relay's target and resets loadedDetails.
                relay.onShowError(e.getMessage());
                relay.onClosed();
            }
        }
        else {
            // The not-loaded case also ends with onClosed, so callers see the same
            // error-then-closed sequence as a failed launch.
            internalCallback.onShowError("The Ad is not loaded");
            internalCallback.onClosed();
        }
    }

    /**
     * Bridges task and activity events to the caller's callback, updating manager state first.
     * Each forward is skipped when no callback is set.
     */
    LoadCallback internalCallback = new LoadCallback() {
        @Override
        void onLoaded(NativeMAdDetails details) {
            // Details are stored before the event is announced, so isLoaded() already works inside
            // the caller's onAdLoaded.
            loadedDetails = details;
            onAdLoaded();
        }

        @Override
        public void onAdLoaded() {
            loading = false;
            if (callback != null) {
                callback.onAdLoaded();
            }
        }

        @Override
        public void onImpression() {
            if (callback != null) {
                callback.onImpression();
            }
        }

        @Override
        public void onClick() {
            if (callback != null) {
                callback.onClick();
            }
        }

        @Override
        public void onClosed() {
            // Closing resets all per-ad state, so load() must run again before show() can succeed.
            loading = false;
            loadedDetails = null;
            if (callback != null) {
                callback.onClosed();
            }
        }

        @Override
        public void onLoadError(String message) {
            loading = false;
            if (callback != null) {
                callback.onLoadError(message);
            }
        }

        @Override
        public void onShowError(String message) {
            if (callback != null) {
                callback.onShowError(message);
            }
        }
    };

    /**
     * Checks MAdActivity's static flags every 500 ms. A dismissal clears both flags, reports a
     * close and stops the loop. A click clears its flag, is reported once, and polling continues.
     */
    @Deprecated
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (MAdActivity.isDismissed()) {
                MAdActivity.clearDismissed();
                MAdActivity.clearClicked();
                // Returning without reposting ends the polling loop.
                internalCallback.onClosed();
                return;
            }
            else if (MAdActivity.isClicked()) {
                MAdActivity.clearClicked();
                internalCallback.onClick();
            }
            handler.postDelayed(this, 500);
        }
    };

    /**
     * AdCallback plus a hook that receives the loaded details. It is an inner class, so
     * implementations can reach the manager's fields.
     */
    abstract class LoadCallback extends AdCallback {
        abstract void onLoaded(NativeMAdDetails details);
    }

    /**
     * Forwards each event to the current target, or drops the event when no target is set.
     */
    static class CallbackRelay extends AdCallback {
        LoadCallback target;

        @Override
        public void onAdLoaded() {
            // Each method copies the target into a local first. A clear by onClosed between the
            // check and the call therefore cannot cause a null dereference.
            LoadCallback target = this.target;
            if (target != null) {
                target.onAdLoaded();
            }
        }

        @Override
        public void onShowError(String message) {
            LoadCallback target = this.target;
            if (target != null) {
                target.onShowError(message);
            }
        }

        @Override
        public void onImpression() {
            LoadCallback target = this.target;
            if (target != null) {
                target.onImpression();
            }
        }

        @Override
        public void onClick() {
            LoadCallback target = this.target;
            if (target != null) {
                target.onClick();
            }
        }

        @Override
        public void onClosed() {
            LoadCallback target = this.target;
            // A closed ad sends nothing more, so the relay lets go of the manager.
            this.target = null;
            if (target != null) {
                target.onClosed();
            }
        }

        @Override
        public void onLoadError(String message) {
            LoadCallback target = this.target;
            if (target != null) {
                target.onLoadError(message);
            }
        }
    }

    /**
     * Background loader that picks one eligible ad from the fetched list and caches its images. It
     * then probes the ad's store URL and delivers the outcome on the main thread.
     */
    private static class DetailsLoadTask extends AsyncTask<Void, Void, NativeMAdDetails> {

        private LoadCallback listener;
        /**
         * A weak reference, so a pending task does not keep the context alive. If the context is
         * collected, the load yields null and delivery is skipped.
         */
        private WeakReference<Context> contextRef;

        private DetailsLoadTask(Context context, LoadCallback listener) {
            contextRef = new WeakReference<Context>(context);
            this.listener = listener;
        }

        // called in a background thread
        protected NativeMAdDetails loadDetails(Void... voids) {
            // Returns the picked ad only if every step below succeeds; otherwise it returns null.
            NativeMAdDetails picked = null;
            Context context = contextRef.get();

            boolean done = false;
            if (context != null) {
                try {
                    // fetch the list of candidate ads
                    String pkg = context.getPackageName();
                    String body = AdRequestHelper.getRequestBody(context);
                    AdListFetcher fetcher = new AdListFetcher(context, AdRequestHelper.getRequestKey());
                    ArrayList<NativeMAdDetails> candidateAds = (ArrayList<NativeMAdDetails>) fetcher.fetch(body, false);
                    if (candidateAds != null && candidateAds.size() > 0) {

                        // Picks the first candidate in list order that passes the package filters
                        // and has an image or a video. Later candidates are never tried, even if
                        // this one fails the checks that follow.
                        for (NativeMAdDetails ad : candidateAds) {

                            // skip ads without a package, for this app or already installed
                            boolean match = ad != null && ! StringUtils.isEmpty(ad.getPackageName()) &&
                                    ! StringUtils.isEqual(pkg, ad.getPackageName()) &&
                                    ! AppUtils.isPackageInstalled(context, ad.getPackageName());

                            if (match && (ad.hasImage() || ad.hasVideo())) {
                                picked = ad;
                                break;
                            }
                        }
                    }

                    // The picked ad also needs an icon, a title and a body. If any is missing,
                    // done stays false and the load fails.
                    if (picked != null &&
                        picked.hasIcon() &&
                        picked.hasTitle() &&
                        picked.hasBody()
                    ) {
                        // The icon must always be cached. The main image may fail to cache only
                        // for a video ad, where hasVideo() keeps the result true.
                        done = ImageCache.ensureCached(context, picked.getIconUrl()) &&
                                (ImageCache.ensureCached(context, picked.getImageUrl()) || picked.hasVideo());
                    }
                }
                catch (Throwable e) {
                    // Any exception, whether from the fetch or from caching, ends as a failed
                    // load.
                    done = false;
                }
                if (done) {
                    // Only a fully prepared ad is probed. An unreachable store page sets picked to
                    // null, so the method returns null even though done is true.
                    if (! isUrlReachable(picked.getPackageName())) {
                        picked = null;
                    }
                }
            }

            // A null result makes deliverDetails report "Internal error".
            return done? picked : null;
        }

        // called in the main thread
        protected void deliverDetails(NativeMAdDetails details) {
            Context context = contextRef.get();
            // If the context has been collected or no listener exists, neither onLoaded nor
            // onLoadError runs.
            if (context != null && listener != null) {
                try {
                    if (details != null) {
                        listener.onLoaded(details);
                    }
                    else {
                        listener.onLoadError("Internal error");
                    }
                }
                catch (Throwable e) {
                    // An exception thrown on the success path becomes a load error. This can
                    // arrive after onLoaded has already stored the details.
                    listener.onLoadError(e.getMessage());
                }
            }
        }

        /**
         * The AsyncTask hooks only delegate to the named loading and delivery methods.
         */
        @Override protected NativeMAdDetails doInBackground(Void[] params) { return loadDetails(params); }
        @Override protected void onPostExecute(NativeMAdDetails nativeMAdDetails) { deliverDetails(nativeMAdDetails); }

        private boolean isUrlReachable(String packageName) {
            // test the connection to the target url and return true if the
            // status code is 200. if there is any error, `ok` stays true
            boolean ok = true;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(IntentHelper.buildStoreUrl(packageName)).openConnection();
                conn.setDoInput(true);
                // Both timeouts are 5 seconds, so this background step can take about 10 seconds
                // on a slow host.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                // Any status other than 200 counts as unreachable. Only an exception leaves ok at
                // true.
                ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                conn.disconnect();
            }
            catch (Throwable e) {}
            return ok;
        }
    }
}
