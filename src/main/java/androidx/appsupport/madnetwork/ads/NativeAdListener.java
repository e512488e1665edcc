/*
 * Callback base for native ads with no-op defaults, so subclasses override only the events they
 * need.
 */
package androidx.appsupport.madnetwork.ads;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.NativeAdView;

public class NativeAdListener {

    public void onAdClicked() {}
    public void onAdBound(NativeAdView adView, NativeMAdDetails details) {}
    public void onAdFailed(String message) {}
}
