/*
 * Declares the interstitial ad service that AdManager delegates to: loading and preloading,
 * showing ads under interval or permission rules or from a network list, and pause, resume and
 * state save and restore.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public interface AdService {
    void pause();
    void init(Context context);

    void showAdAfterInterval(Context context, AdShowCallback callback, int extraDelay);
    void showAdList(Context context, AdShowCallback callback, List<AdNetwork> exclusions);
    void showAdIfAllowed(Context context, AdShowCallback callback, boolean allow);
    void loadAd(Context context, AdLoadCallback listener);
    void preload(Context context, List<AdNetwork> exclusions);

    void onSaveState(Bundle state);
    void setEnabled(boolean enabled);
    boolean isIntervalElapsed(int extraDelay);
    void resume();
    void onRestoreState(Bundle state);
    boolean hasFanAd();
}
