package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * Backend that AdManager forwards to. The context arguments it passes may be null once AdManager's
 * stored context is gone.
 */
public interface AdService {
    void pause();
    void init(Context context);

    void showAdAt(Context context, AdShowCallback request, int priority);
    void showAdList(Context context, AdShowCallback request, List<AdNetwork> formats);
    void showAdFlag(Context context, AdShowCallback request, boolean allow);
    void loadAd(Context context, AdLoadCallback listener);
    void preload(Context context, List<AdNetwork> formats);

    void onSaveState(Bundle state);
    void setEnabled(boolean flag);
    boolean isFormatEnabled(int priority);
    void resume();
    void onRestoreState(Bundle state);
    boolean hasAds();
}
