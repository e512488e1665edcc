/*
 * Banner and small native loader: each loadNext takes the network at the current attempt index,
 * skips excluded ones by reporting a failure, and otherwise hands the container, style and shared
 * listener to that network's helper. Results return through the listener, which posts the next
 * attempt or ends the chain.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

public class BannerAdLoader extends AdLoader2 {
    public BannerAdLoader(Context context, Handler handler, ViewGroup container) {
        super(context, handler, container);
    }

    @Override
    protected void loadNext() {
        super.loadNext();
        int tries = getAttemptIndex();

        // A null result falls back to AdMob below.
        AdNetwork network = getPriorityManager().getAd(tries);

        // A network the config excludes is skipped. The index still advances and a
        // failure is reported, so the chain moves on.
        if (isExcluded(network)) {
            setAttemptIndex(tries + 1);
            AdEventDispatcher.onAdFailed(network, container, network.name() + ": ad ignored", listener);
            return;
        }

        // fall back to AdMob
        if (network == null) network = AdNetwork.ADM;
        logLoading("Banner|Native small", network, tries + 1);

        // increase retry count
        setAttemptIndex(tries + 1);

        // Only ADM is gated by canLoad, using the smart banner ad unit as its key; the others load
        // directly.
        switch (network) {
            case ADM: {
                if (canLoad(network, AdConfig.admobSmartBannerId)) {
                    AdMobHelper.loadBanner(getContext(), container, getStyle(), listener);
                } else {
                    reportReloadFailure(network, AdConfig.admobSmartBannerId);
                }
                break;
            }
            case FAN: {
                FacebookBannerHelper.loadBanner(getContext(), container, getStyle(), listener);
                break;
            }
            case UNITY: {
                UnityBannerLoader.loadBanner(getContext(), container, getStyle(), listener);
                break;
            }
            case DFP: {
                DfpBannerLoader.loadBanner(getContext(), container, getStyle(), listener);
                break;
            }
            case MAD: {
                MadBannerHelper.loadBanner(getContext(), container, getStyle(), listener);
                break;
            }
            // Any other network fails at once through the listener, so the chain moves on.
            default: {
            	AdEventDispatcher.onAdFailed(network, container, network.getDisplayName() + " has not been ", listener);
            }
        }
    }
}
