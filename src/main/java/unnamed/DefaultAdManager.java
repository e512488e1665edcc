/*
 * Variant of AdManager whose loadAd preloads with FAN, MAD and UNITY passed as exclusions instead
 * of calling init.
 */
package unnamed;

import android.content.Context;

import java.util.Arrays;

public class DefaultAdManager extends AdManager {
    public DefaultAdManager(Context context) {
        super(context);
    }

    @Override
    public void loadAd(Context context, boolean reloadEnabled, AdLoadCallback listener) {
        AdService service = getService();
        service.setEnabled(reloadEnabled);
        service.preload(resolveContext(context), Arrays.asList(new AdNetwork[]{AdNetwork.FAN, AdNetwork.MAD, AdNetwork.UNITY}));
        service.loadAd(resolveContext(context), listener);
    }
}
