/*
 * Stand-in for Unity Ads' UnityAds (the real SDK is not part of this build). Initialisation
 * completes at once; every load ends in the SDK's no-fill failure (the placement turns NO_FILL,
 * then onUnityAdsFailedToLoad), posted on the main looper as the SDK would; isReady() stays false
 * and show() shows nothing.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {
    private static final List<IUnityAdsExtendedListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean initialized;

    private UnityAds() {
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The stand-in has no debug output. */
    public static void setDebugMode(boolean debugMode) {
    }

    /** Completes at once: the listener is called before this returns. */
    public static void initialize(Context context, String gameId, boolean testMode,
                                  boolean enablePerPlacementLoad, IUnityAdsInitializationListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }

    public static void addListener(IUnityAdsExtendedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IUnityAdsExtendedListener listener) {
        listeners.remove(listener);
    }

    public static void load(final String placementId, final IUnityAdsLoadListener loadListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsExtendedListener listener : listeners) {
                listener.onUnityAdsPlacementStateChanged(placementId, PlacementState.WAITING, PlacementState.NO_FILL);
            }
            if (loadListener != null) {
                loadListener.onUnityAdsFailedToLoad(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }

    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsError {
    }

    public enum FinishState {
        ERROR
    }

    public enum PlacementState {
        WAITING, NO_FILL, DISABLED
    }
}
