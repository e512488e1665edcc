/*
 * Returns an event's action with the pointer index bits masked out.
 */
package unnamed;

import android.view.MotionEvent;

public class MotionEventUtils {
    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
