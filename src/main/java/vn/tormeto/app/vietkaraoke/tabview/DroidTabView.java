/*
 * Search-video tab that adds no behavior to its parent and only forwards its constructor
 * arguments.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;

public class DroidTabView extends AbstractSearchVideoView {
	public DroidTabView(Activity context, String data) {
        super(context, data);
    }
}
