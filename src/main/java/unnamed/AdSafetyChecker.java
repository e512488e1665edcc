package unnamed;

import android.app.Activity;
import android.content.Context;

/** Refuses ad requests and shows where there is no place for them. */
public class AdSafetyChecker {

    /** True without a context or on an activity that is finishing or destroyed. */
    public static boolean isBlocked(Context context) {
        return context == null
                || (context instanceof Activity && NetworkUtils.isFinishingOrDestroyed((Activity) context));
    }
}
