package unnamed;

import android.view.View;

/**
 * A list element shown as the loading row.
 */
public interface LoadingItem {
    void onBind(View view, int position);
}
