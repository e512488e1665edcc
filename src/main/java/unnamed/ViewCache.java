/*
 * Speeds up repeated view lookups by storing each found child in a SparseArray kept in the row
 * view's tag, keyed by id.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View view, int id) {
        // The tag must be unused or already this cache, because any other tag object makes the
        // cast fail.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            view.setTag(holder);
        }

        View cached = holder.get(id);

        // cached view not found
        // find by id and cache
        if (cached == null) {
            // A null result is stored too, but null counts as a miss, so the lookup repeats next
            // time.
            cached = view.findViewById(id);
            holder.put(id, cached);
        }

        return (T) cached;
    }
}
