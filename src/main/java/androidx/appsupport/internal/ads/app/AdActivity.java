/*
 * Keeps an ad controller for the activity and drives it through the activity lifecycle. The
 * controller is made on create and starts loading at once. Resume, pause, destroy and state save
 * and restore go to the controller, with the registered containers, and to an optional lifecycle
 * callback object. Banner-style requests pass a blocking check, record the container in a
 * concurrent map and hand the view to the controller. Show requests may first show a timed loading
 * dialog, then ask the controller to present an ad. With no controller, the caller's callback gets
 * a failure followed by a finish.
 */
package androidx.appsupport.internal.ads.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdCallback;
import unnamed.AdController;
import unnamed.AdEventDispatcher;
import unnamed.AdLifecycleCallbacks;
import unnamed.AdLoadConfig;
import unnamed.AdManager;
import unnamed.AdNetwork;
import unnamed.AdConfig;
import unnamed.AdSafetyChecker;
import unnamed.AdShowCallback;
import unnamed.AdStyle;
import unnamed.ConnectivityUtils;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.PlaceholderStyle;
import unnamed.PremiumChecker;
import unnamed.Preconditions;

public class AdActivity extends PromoActivity {

    /**
     * Always false, and passed as-is to every container lifecycle call and to state save and
     * restore.
     */
    private final boolean testMode = false;
    /**
     * Keys have the form "<SimpleClassName>:<hashCode>", so registering the same ViewGroup twice
     * replaces one entry rather than adding a second.
     */
    private final Map<String, ViewGroup> containers;
    private final Handler mainHandler;

    protected AdController adDisplay;
    protected AdLifecycleCallbacks adLifecycle;

    public AdActivity() {
        this.containers = new ConcurrentHashMap<>();
        // The no-argument Handler binds to the looper of the constructing thread, which is the
        // main thread when the framework creates the activity, so delayed runnables run on the UI
        // thread.
        this.mainHandler = new Handler();
    }

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate so subclasses that override startAds decide how the controller
        // is built before the first load.
        startAds();
    }

    protected void startAds() {
        // Guarantees a controller before loadAd; a controller a subclass already assigned is kept.
        ensureAdDisplay();
        adDisplay.loadAd(this, true, null);
    }

    protected void ensureAdDisplay() {
        // Lazy creation: repeated calls reuse the same controller.
        if (adDisplay == null) {
            adDisplay = new AdManager(this);
        }
    }

    public final AdController getAdDisplay() {
        return adDisplay;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        // A zero or negative delay goes through runOnUiThread, which runs at once when already on
        // the UI thread and posts otherwise.
        if (delayMillis <= 0) {
            runOnMain(runnable);
        }
        else {
            getMainHandler().postDelayed(runnable, delayMillis);
        }
    }

    public void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    // ================================================================ //
    //                           Activity Lifecycle
    // ================================================================ //

    @Override protected void onResume() {
        // The controller and callbacks are resumed before super.onResume; pause, destroy and state
        // saving use the same order.
        if (adDisplay != null) {
            adDisplay.resumeAdContainers(testMode, containers);
        }
        if (adLifecycle != null) {
            adLifecycle.onResume();
        }
        super.onResume();
    }

    @Override protected void onPause() {
        if (adDisplay != null) {
            adDisplay.pauseAdContainers(testMode, containers);
        }
        if (adLifecycle != null) {
            adLifecycle.onPause();
        }
        super.onPause();
    }

    @Override protected void onDestroy() {
        if (adDisplay != null) {
            adDisplay.destroyAdContainers(testMode, containers);
        }
        if (adLifecycle != null) {
            adLifecycle.onDestroy();
            // Cleared so any later lifecycle call skips the destroyed callback object.
            adLifecycle = null;
        }
        super.onDestroy();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        if (adDisplay != null) {
            adDisplay.saveState(testMode, outState);
        }
        if (adLifecycle != null) {
            adLifecycle.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (adDisplay != null) {
            adDisplay.restoreState(testMode, savedInstanceState);
        }
        if (adLifecycle != null) {
            // Restoring forwards the saved bundle to the callback object's onCreate.
            adLifecycle.onCreate(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    void onAdClosed() {
    }

    protected boolean shouldHideAds() {
        // Any one condition hides ads: ads disabled in config, no network connection, or a premium
        // user.
        return !AdConfig.adsEnabled || !ConnectivityUtils.isNetworkAvailable(this) || PremiumChecker.isPremium(this);
    }

    // ================================================================ //
    //                        Request Ad Methods
    // ================================================================ //

    public void loadAd(ViewGroup parent) {
        loadAdWithStyle(parent, null);
    }

    public void loadAdWithStyle(ViewGroup parent, AdStyle style) {
        loadAdWithCallbacks(parent, style, null);
    }

    public void loadAdWithCallbacks(ViewGroup parent, AdStyle style, AdCallback listener) {
        // The style and the listener may be null and are passed to the builder as given.
        requestAd(parent, new AdLoadConfig.Builder().withStyle(style).withListener(listener).build());
    }

    public void requestAd(ViewGroup parent, AdLoadConfig adRequest) {
        // The request is checked first, so a null request throws before any blocking check or
        // registration.
        Preconditions.requireNonNull(adRequest, "adRequest must not be null");
        // A blocked activity reports a failure to the request's listener with AdNetwork.NONE, and
        // registers no container.
        if (AdSafetyChecker.isBlocked(this)) {
            reportInvalidRequest(parent ,adRequest);
            return;
        }
        // ensure that container ad view are managed to be paused when activity destroyed.
        if (!PlaceholderStyle.isPlaceholder(adRequest.getStyle())) {
            // Placeholder-styled containers are not stored, so they get no resume, pause or
            // destroy calls from this activity.
            registerContainer(parent);
        }
        ensureAdDisplay();
        // The else branch runs only if ensureAdDisplay leaves the field null; the failure then
        // goes to the request's listener.
        if (adDisplay != null) {
            adDisplay.attachAdView(parent, adRequest);
        }
        else {
            reportNoDisplay(parent, adRequest);
        }
    }

    private void reportNoDisplay(ViewGroup parent, AdLoadConfig adRequest) {
        reportError(parent, "AdActivity => AdDisplay is null.", adRequest);
    }

    private void reportInvalidRequest(ViewGroup parent, AdLoadConfig adRequest) {
        reportError(parent, "AdActivity => Invalid ad request.", adRequest);
    }

    private void reportError(ViewGroup parent, String message, AdLoadConfig adRequest) {
        // The listener comes from the request, so a null request reports nothing.
        if (adRequest != null) {
            AdEventDispatcher.onAdFailed(AdNetwork.NONE, parent, message, adRequest.getAdListener());
        }
    }

    public void registerContainer(ViewGroup parent) {
        try {
            if (parent != null) {
                // For example, an activity class MainActivity and a parent hash of 12345 give the
                // key "MainActivity:12345".
                String key = getContainerKey() + parent.hashCode();
                containers.put(key, parent);
            }
        }
        catch (Throwable e) { }
    }

    private String getContainerKey() {
        try {
            return getClass().getSimpleName() + ":";
        }
        catch (Throwable e) { }
        // Fallback prefix, used only when the class name lookup throws.
        return "clz_tag:";
    }

    // ================================================================ //
    //                        Show Ad Methods
    // ================================================================ //

    public boolean isAdReady() {
        return adDisplay != null && adDisplay.drawChance();
    }

    public boolean canShowAt(int range, int step) {
        // Both readiness checks are false without a controller; the range and step values are
        // passed through unchanged.
        return adDisplay != null && adDisplay.drawChance(range, step);
    }

    public boolean canShow(int extraDelayMillis) {
        // True only when a controller exists and its interval check passes for the given extra
        // delay.
        return adDisplay != null && adDisplay.isIntervalElapsed(extraDelayMillis);
    }

    public void finishAfterDelay(final int extraDelayMillis) {
        showAdWithDelay(new AdShowCallback() {
            @Override public void onFinished(AdNetwork adNetwork) {
                // Also runs when there is no controller, because notifyFailure calls onFinished
                // after onFailed.
                finish();
            }
        }, extraDelayMillis);
    }

    public void showAd(final AdShowCallback callback) {
        showAdWithDelay(callback, 0);
    }


    public void showAdWithDelay(final AdShowCallback callback, final int extraDelayMillis) {
        if (adDisplay != null) {
            // The dialog is shown only when the interval has elapsed, the configured duration is
            // positive and the loaded check passes. For example, a loadingDialogDuration of 0
            // skips the dialog and requests the ad at once.
            if (canShow(extraDelayMillis) && getDefaultTimeout() > 0 && isAdLoaded()) {
                showLoadingDialog(new LoadingDialog.OnDismissListener() {
                    @Override public void onDismiss(LoadingDialog dialog) {
                        // Checked again because the field is read when the dialog is dismissed,
                        // after its duration, not when it was shown.
                        if (adDisplay != null) {
                            adDisplay.requestAd(AdActivity.this, callback, extraDelayMillis);
                        } else if (callback != null) {
                            notifyFailure(callback,"AdDisplay is null");
                        }
                    }
                });
            } else {
                adDisplay.requestAd(this, callback, extraDelayMillis);
            }
        } else if (callback != null) {
            notifyFailure(callback,"AdDisplay is null");
        }
    }

    public void showAdIfReady(AdShowCallback callback) {
        // Passes the current readiness as the preload flag, so a controller that is not ready
        // never gets the dialog path.
        showAdWithPreload(callback, isAdReady());
    }

    public void showAdWithPreload(final AdShowCallback callback, final boolean preload) {
        if (adDisplay != null) {
            // With preload false there is no dialog, and false is passed on to requestAdIfAllowed.
            if (preload && getDefaultTimeout() > 0 && isAdLoaded()) {
                showLoadingDialog(new LoadingDialog.OnDismissListener() {
                    @Override public void onDismiss(LoadingDialog dialog) {
                        if (adDisplay != null) {
                            // True is passed because this path is reached only when preload was
                            // true.
                            adDisplay.requestAdIfAllowed(AdActivity.this, callback, true);
                        } else if (callback != null) {
                            notifyFailure(callback,"AdDisplay is null");
                        }
                    }
                });
            } else {
                adDisplay.requestAdIfAllowed(this, callback, preload);
            }
        } else if (callback != null) {
            notifyFailure(callback,"AdDisplay is null");
        }
    }

    public void showAdFromNetworks(final AdShowCallback callback, final List<AdNetwork> priorities) {
        if (adDisplay != null) {
            // Unlike showAdWithDelay, no interval check guards the dialog here; only the duration
            // and the loaded check do.
            if (getDefaultTimeout() > 0 && isAdLoaded()) {
                showLoadingDialog(new LoadingDialog.OnDismissListener() {
                    @Override public void onDismiss(LoadingDialog dialog) {
                        if (adDisplay != null) {
                            adDisplay.requestAds(AdActivity.this, callback, priorities);
                        } else if (callback != null) {
                            notifyFailure(callback,"AdDisplay is null");
                        }
                    }
                });
            } else {
                adDisplay.requestAds(this, callback, priorities);
            }
        } else if (callback != null) {
            notifyFailure(callback,"AdDisplay is null");
        }
    }

    public boolean isAdLoaded() {
        // make sure the ad are loaded or not.
        return adDisplay != null && adDisplay.isFanAdLoaded();
    }

    public int getDefaultTimeout() {
        // The configured dialog duration, used as the milliseconds passed to showLoadingDialogFor.
        return AdConfig.loadingDialogDuration;
    }

    public void showLoadingDialog(LoadingDialog.OnDismissListener onDismissListener) {
        showLoadingDialogFor(onDismissListener, getDefaultTimeout());
    }

    public void showLoadingDialogFor(LoadingDialog.OnDismissListener onDismissListener, int milliseconds) {
        // A finishing or destroyed activity skips the dialog and calls the listener at once with a
        // null dialog, so the ad request still goes ahead.
        if (NetworkUtils.isFinishingOrDestroyed(this)) {
            onDismissListener.onDismiss(null);
        }
        else {
            try {
                LoadingDialog dialog = LoadingDialog.newInstance();
                dialog.setOnDismissListener(onDismissListener);
                dialog.setDuration(milliseconds);
                // If showing the fragment throws, the catch calls the listener with null, so the
                // request that waits on dismissal still runs.
                dialog.show(getSupportFragmentManager(), LoadingDialog.class.getSimpleName());
            }
            catch (Throwable e) {
                onDismissListener.onDismiss(null);
            }
        }
    }

    private void notifyFailure(AdShowCallback callback, String errorMessage) {
        if (callback != null) {
            try {
                // onFinished follows onFailed so callers that continue on finish, such as
                // finishAfterDelay, still proceed; exceptions from the callback are swallowed.
                callback.onFailed(AdNetwork.NONE, errorMessage);
                callback.onFinished(AdNetwork.NONE);
            }
            catch (Throwable ignore) { }
        }
    }
}
