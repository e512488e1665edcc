/*
 * Abstract FrameLayout base, generic in T, that gives subclasses access to an Activity kept in a
 * protected field.
 */
package androidx.appsupport.internal.widget;

import android.app.Activity;
import android.widget.FrameLayout;

public abstract class AbstractTabView<T> extends FrameLayout {
	
	protected AbstractTabView() {
		super(null);
	}

    protected Activity getActivity() {
        return activity;
    }

    protected Activity activity;
}
