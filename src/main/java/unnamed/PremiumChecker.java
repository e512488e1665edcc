package unnamed;

import android.content.Context;

/** The purchase check: a user is premium only once a purchase has been recorded. */
public class PremiumChecker {
    private static final String KEY_PURCHASED = "premium_purchased";

    public static boolean isPremium(Context context) {
        return context.getApplicationContext().getSharedPreferences("premium", Context.MODE_PRIVATE)
                .getBoolean(KEY_PURCHASED, false);
    }
}
