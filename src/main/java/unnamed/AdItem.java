package unnamed;

import android.view.ViewGroup;

/**
 * A list element shown as an ad row; it fills the given container.
 */
public interface AdItem {
    void onBind(ViewGroup container, int position);
}
