package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One of FrameAdLayout's two inner layouts; FrameAdLayout tells them from other children by type.
 */
class InternalAdLayout extends FrameLayout {
    InternalAdLayout(Context context) {
        super(context);
    }
}
