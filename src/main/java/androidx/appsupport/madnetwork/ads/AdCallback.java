package androidx.appsupport.madnetwork.ads;

/**
 * Every method is an empty default, so subclasses override only the events they need.
 */
public class AdCallback {
    /**
     * Called when the Ad is loaded, ready to be shown
     */
    public void onAdLoaded() {}

    /**
     * Called when the Ad is being shown
     */
    public void onImpression() {}

    /**
     * Called when the Ad is clicked
     */
    public void onClick() {}

    /**
     * Called when the Ad is closed
     */
    public void onClosed() {}

    /**
     * Called when the Ad fails to load, including any errors
     * @param message text to describe the error
     */
    public void onLoadError(String message) {}

    /**
     * Called when the Ad fails to be shown
     * @param message text to describe the error
     */
    public void onShowError(String message) {}
}
