package unnamed;

import android.app.Activity;

public class NetworkUtils {

    /** True when the activity is gone or going away, so no UI should be shown on it. */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
