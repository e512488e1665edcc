package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewUtils {
    /** True once the view has been through at least one layout. */
    public static boolean isLaidOut(View view) {
        return ViewCompat.isLaidOut(view);
    }
}
