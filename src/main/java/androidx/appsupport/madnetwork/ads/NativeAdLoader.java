/*
 * Loads one native ad in the background and hands it to a listener on the main thread. The loader
 * only gathers settings through chained setters. load() copies them into a FetchAdTask, so setter
 * calls made later do not affect a running task. The task fetches the ad list, picks the first
 * usable ad, caches its images through ImageCache and checks that its store page answers.
 * deliverAd then renders the ad with NativeAdRenderer when view rendering is on, and reports
 * success or failure to the listener.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import unnamed.AdListFetcher;
import unnamed.AdRequestHelper;
import unnamed.AppUtils;
import unnamed.IntentHelper;
import unnamed.Preconditions;
import unnamed.StringUtils;

public class NativeAdLoader {

    /**
     * May stay null; every callback below checks it first.
     */
    private NativeAdListener listener = null;
    private AdType nativeType = null;
    /**
     * Defaults to true; when false, the listener gets the ad with a null view.
     */
    private boolean renderView = true;
    private boolean testMode = false;
    private boolean preload = false;

    private final Context context;

    public NativeAdLoader(final Context context) {
        this.context = Preconditions.requireNonNull(context, "Context must not be null");
    }

    public NativeAdLoader setListener(final NativeAdListener listener) {
        this.listener = listener;
        return this;
    }

    public NativeAdLoader setNativeType(final AdType nativeType) {
        this.nativeType = nativeType;
        return this;
    }

    public NativeAdLoader setRenderView(final boolean renderView) {
        this.renderView = renderView;
        return this;
    }

    public NativeAdLoader setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public NativeAdLoader setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    /**
     * setNativeType must be called first; the other settings may keep their defaults. Each call
     * starts a new, independent task, so calling load twice delivers two results.
     */
    public void load() {
        if (nativeType == null) {
            throw new NullPointerException("NativeType must not be null");
        }
        try {
            new FetchAdTask(context, listener, nativeType, renderView, testMode, preload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable e) {
            if (listener != null) {
                listener.onAdFailed(e.getMessage());
            }
        }
    }

    private static class FetchAdTask extends AsyncTask<Void, Void, NativeMAdDetails> {

        /**
         * Held weakly so that a pending task does not keep the context alive. If the context has
         * been collected, no ad is fetched and deliverAd reports a null context.
         */
        private final WeakReference<Context> contextRef;
        private final NativeAdListener listener;
        private final AdType nativeType;
        private final boolean renderView;
        private final boolean testMode;
        private final boolean preload;

        private FetchAdTask(final Context context, final NativeAdListener listener, final AdType nativeType, final boolean renderView, final boolean testMode, final boolean preload) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
            this.nativeType = nativeType;
            this.renderView = renderView;
            this.testMode = testMode;
            this.preload = preload;
        }

        @Override
        protected NativeMAdDetails doInBackground(final Void... params) {
            NativeMAdDetails result = null;
            final Context context = contextRef.get();
            if (context != null) {
                boolean isSuccess = false;
                try {
                    final String packageName = context.getPackageName();
                    final String postBody = AdRequestHelper.getRequestBody(context);
                    final AdListFetcher fetcher = new AdListFetcher(context, AdRequestHelper.getRequestKey());
                    // In test mode the test list is requested first, and a missing or empty result
                    // falls back to the live list.
                    ArrayList<NativeMAdDetails> adList = (ArrayList<NativeMAdDetails>) fetcher.fetch(postBody, testMode);
                    if (testMode && (adList == null || adList.isEmpty())) {
                        adList = (ArrayList<NativeMAdDetails>) fetcher.fetch(postBody, false);
                    }
                    if (adList != null && adList.size() > 0) {
                        // Take the first ad for another, not yet installed app that suits the requested type.
                        for (NativeMAdDetails adDetails : adList) {
                            if (adDetails != null) {
                                if (!StringUtils.isEmpty(adDetails.getPackageName()) && !StringUtils.isEqual(packageName, adDetails.getPackageName()) && !AppUtils.isPackageInstalled(context, adDetails.getPackageName())) {
                                    // Both banner types accept any ad, while TYPE_NATIVE needs an
                                    // image or a video for its media area.
                                    if (nativeType == AdType.TYPE_NATIVE_BANNER || nativeType == AdType.TYPE_BANNER || (nativeType == AdType.TYPE_NATIVE && (adDetails.hasMedia() || adDetails.hasVideo()))) {
                                        result = adDetails;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (result != null) {
                        if (testMode) {
                            // Test ads are delivered with an empty tracking id.
                            result.setTrackingId("");
                        }
                        // Every type needs an icon, a title and a body, and the icon must
                        // download. For example, a banner ad with no body fails here even if its
                        // icon is cached.
                        isSuccess = result.hasIcon() && result.hasTitle() && result.hasBody();
                        if (isSuccess) {
                            isSuccess = ImageCache.ensureCached(context, result.getIconUrl());
                            if (isSuccess) {
                                if (nativeType == AdType.TYPE_NATIVE) {
                                    // A video-only ad passes even when no media image could be
                                    // cached.
                                    isSuccess = ImageCache.ensureCached(context, result.getMediaUrl()) || result.hasVideo();
                                } else if (nativeType == AdType.TYPE_BANNER && preload) {
                                    if (result.hasBanner()) {
                                        result.setBannerEnabled(true);
                                        ImageCache.ensureCached(context, result.getBannerUrl());
                                    }
                                }
                            }
                        }
                    }
                } catch (final Throwable e) {
                }
                // Any thrown error leaves isSuccess false. The reachability check runs only on
                // success, so result is non-null when getPackageName is called.
                if (!isSuccess || !this.isReachable(result.getPackageName())) {
                    result = null;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final NativeMAdDetails nativeAd) {
            deliverAd(nativeAd);
        }

        /**
         * Runs on the main thread through onPostExecute, and failure messages start with "MAD, ".
         * When createView fails, it reports onAdFailed itself and returns null, and onAdBound
         * still follows with that null view.
         */
        protected void deliverAd(final NativeMAdDetails nativeAd) {
            final Context context = contextRef.get();
            if (context != null) {
                try {
                    if (nativeAd != null) {
                        NativeAdView nativeAdView = null;
                        if (renderView) {
                            nativeAdView = NativeAdRenderer.createView(context, nativeAd, nativeType, listener);
                        }
                        if (listener != null) {
                            listener.onAdBound(nativeAdView, nativeAd);
                        }
                    } else {
                        if (listener != null) {
                            listener.onAdFailed("MAD, No fill.");
                        }
                    }
                } catch (final Throwable e) {
                    if (listener != null) {
                        listener.onAdFailed("MAD, " + e.getMessage());
                    }
                }
            } else {
                if (listener != null) {
                    listener.onAdFailed("MAD, Context is null.");
                }
            }
        }

        private boolean isReachable(final String packageName) {
            boolean result = true;
            // Test mode skips the request and treats every package as reachable.
            if (!testMode) {
                try {
                    final URL url = new URL(IntentHelper.buildStoreUrl(packageName));
                    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(5000);
                    // Only an answered status other than 200 drops the ad. A timeout or other
                    // error before this assignment leaves result true.
                    result = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    connection.disconnect();
                } catch (final Throwable e) {
                }
            }
            return result;
        }

    }

}
