/*
 * Keeps two ordered lists of ad networks, one for native ads and one for interstitials, in one
 * shared instance, and hands out a network for a slot index. Each list is parsed from a
 * comma-separated name string read through ConfigResolver. The fallback chain is the priority key,
 * then the stored default key, then the static default set by setDefaultPriorities, then
 * AdNetwork.getDefaultList(). Calling setDefaultPriorities first lets the load methods fall back
 * to the caller's defaults. selectAd, countAds and joinNames read each list under the same lock
 * the load methods use to replace it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class AdPriorityManager {

    private final List<AdNetwork> interstitialAds = new ArrayList<>();
    private final List<AdNetwork> nativeAds = new ArrayList<>();
    /**
     * These defaults are static, so every caller of the singleton shares them. They start empty
     * and change only when setDefaultPriorities gets a non-empty name list.
     */
    private static String defaultNativePriority = "";

    private static String defaultInterstitialPriority = "";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AdPriorityManager instance = null;

    private AdPriorityManager(){}

//    ----------------------------------------------------------------------------------------------

    public static AdPriorityManager getInstance() {
        if (instance == null) {
            synchronized (AdPriorityManager.class) {
                if (instance == null) {
                    instance = new AdPriorityManager();
                }
            }
        }
        return instance;
    }

//    ----------------------------------------------------------------------------------------------

    public void setDefaultPriorities(Context context,
                                     List<AdNetwork> defaultNativeAds,
                                     List<AdNetwork> defaultInterstitialAds) {

        // Without a context nothing is stored, so the previous defaults stay in place.
        if(context == null) {
            if (AdLog.isEnabled()) AdLog.warn("AdPriority, setDefaultCleverAdPriority(...): context must not be null");
            return;
        }

        final String nativeNames = namesOf(defaultNativeAds);
        final String interstitialNames = namesOf(defaultInterstitialAds);

        // An empty or all-null list gives an empty string, which leaves the current native default
        // untouched. A non-empty string is kept in memory and also persisted under its key.
        if (!TextUtils.isEmpty(nativeNames)) {
            defaultNativePriority = nativeNames;
            ConfigResolver.putString(context, "KEY_DEFAULT_NATIVE_AD", defaultNativePriority);
        }

        if (!TextUtils.isEmpty(interstitialNames)) {
            defaultInterstitialPriority = interstitialNames;
            ConfigResolver.putString(context, "KEY_DEFAULT_INTERS_AD", defaultInterstitialPriority);
        }
    }

//    ----------------------------------------------------------------------------------------------

    private String namesOf(List<AdNetwork> ads) {

        // The names are joined with a trailing comma, so [A, B] gives "A,B,". parsePriorities
        // copes with this because String.split drops trailing empty strings. Null entries are
        // skipped, and a null or empty list gives "".
        final StringBuilder p = new StringBuilder();

        if(ads != null && !ads.isEmpty()) {
            for (AdNetwork n : ads) {
                if(n == null) continue;
                p.append(n.name()).append(",");
            }
        }

        return p.toString();
    }

//    ----------------------------------------------------------------------------------------------

    public void loadNativePriorities(Context context) {
        final ArrayList<AdNetwork> ads = parsePriorities(context,
                "NATIVE_AD_PRIORITY",
                ConfigResolver.getString(context, "KEY_DEFAULT_NATIVE_AD", defaultNativePriority));
        // parsePriorities falls back to the default list, so this is empty only when that list is
        // empty too. In that case the current list is kept rather than cleared.
        if(ads.size() > 0) {
            synchronized (nativeAds) {
                try {
                    nativeAds.clear();
                    nativeAds.addAll(ads);
                } catch (Throwable ignored) {}

                // Logging runs inside the lock, so it shows exactly the list just installed.
                if (AdLog.isEnabled()) {
                    final StringBuilder p = new StringBuilder();
                    p.append("NATIVE_AD_LIST: ");
                    for (AdNetwork n : nativeAds) {
                        p.append(n.name()).append(",");
                    }
                    AdLog.debug(p.toString());
                }
            }
        }
    }

//    ==============================================================================================

    public void loadInterstitialPriorities(Context context, List<AdNetwork> exclusions) {
        final ArrayList<AdNetwork> ads = parsePriorities(context,
                "INTERS_AD_PRIORITY",
                ConfigResolver.getString(context, "KEY_DEFAULT_INTERS_AD", defaultInterstitialPriority));
        if(ads.size() > 0) {
            synchronized (interstitialAds) {

                try {
                    interstitialAds.clear();
                    boolean added = interstitialAds.addAll(ads);
                    // removeAll drops every entry equal to an excluded network. If all are
                    // excluded the list ends empty, and selectAd then returns AdNetwork.DEFAULT.
                    if(added && exclusions != null && !exclusions.isEmpty()){
                        // exclude
                        interstitialAds.removeAll(exclusions);
                    }
                } catch (Throwable ignored) {}

                if (AdLog.isEnabled()) {
                    final StringBuilder p = new StringBuilder();
                    p.append("INTERSTITIAL_AD_LIST: ");
                    for (AdNetwork n : interstitialAds) {
                        p.append(n.name()).append(",");
                    }
                    AdLog.debug(p.toString());
                }
            }
        }
    }

//    ----------------------------------------------------------------------------------------------

    public List<AdNetwork> getCombinedPriorities(Context context) {

        // Both config keys are parsed afresh, and the loaded lists are neither read nor changed.
        // Exclusions passed to loadInterstitialPriorities therefore do not apply here.
        final String nativeDefault = ConfigResolver.getString(context,
                "KEY_DEFAULT_NATIVE_AD",
                defaultNativePriority);

        final String interstitialDefault = ConfigResolver.getString(context,
                "KEY_DEFAULT_INTERS_AD",
                defaultInterstitialPriority);

        final ArrayList<AdNetwork> nativeList = parsePriorities(context, "NATIVE_AD_PRIORITY", nativeDefault);

        final ArrayList<AdNetwork> interstitialList = parsePriorities(context, "INTERS_AD_PRIORITY", interstitialDefault);

        final List<AdNetwork> combined = new ArrayList<>();

        // Native networks come first, then the interstitial ones not yet present: native [A, B]
        // and interstitial [B, C] give [A, B, C].
        addAllUnique(combined, nativeList);

        addAllUnique(combined, interstitialList);

        return combined;
    }

//    ----------------------------------------------------------------------------------------------

    private void addAllUnique(List<AdNetwork> target, List<AdNetwork> networks) {

        if(networks == null || networks.isEmpty()) return;

        for (AdNetwork n : networks) {
            // Uniqueness is by equals, so duplicates inside one source list are also removed.
            if(!target.contains(n)) {
                target.add(n);
            }
        }
    }

//    ----------------------------------------------------------------------------------------------

    private ArrayList<AdNetwork> parsePriorities(Context context, String configKey, String defaultPriorities) {

        ArrayList<AdNetwork> priorities = new ArrayList<>();

        // defaultPriorities is used when configKey has no value, which gives the fallback chain
        // described at the top.
        String priorityNames = ConfigResolver.getString(context, configKey, defaultPriorities);

        if(!StringUtils.isEmpty(priorityNames)) {

            // Names are upper-cased before the AdNetwork.fromName lookup. Results that
            // AdNetwork.isValid rejects are dropped rather than failing the whole list.
            priorityNames = priorityNames.toUpperCase();

            try {
                String[] names = priorityNames.split(",");

                if(names.length > 0) {
                    for (String name : names) {
                        AdNetwork ad = AdNetwork.fromName(name);
                        if (AdNetwork.isValid(ad)) {
                            priorities.add(ad);
                        }
                    }
                }
            } catch (Throwable th){
                th.printStackTrace();
            }
        }

        // Falls back to AdNetwork.getDefaultList() when the key yields no valid network.
        return priorities.isEmpty() ? new ArrayList<>(AdNetwork.getDefaultList()) : priorities;
    }

//    ==============================================================================================

    public AdNetwork getAd(int index) {
        return selectAd(index, false);
    }

    /**
     * interstitial=true picks the interstitial list, false the native list.
     */
    public AdNetwork selectAd(int index, boolean interstitial) {
        // The index wraps around the list: with 3 networks, index 5 picks ads.get(2). A negative
        // index or an empty list gives AdNetwork.DEFAULT. The lock is chosen by the same flag as
        // the list, matching the load methods.
        synchronized (interstitial ? interstitialAds : nativeAds) {
            final List<AdNetwork> ads = interstitial ? interstitialAds : nativeAds;
            final int adCount = ads.size();
            if(index > -1 && adCount > 0) {
                return ads.get( index % adCount);
            }
        }
        return AdNetwork.DEFAULT;
    }

//    ==============================================================================================

    public int getCount() {return countAds(false);}
    /**
     * The size is read under the list's lock, so it stays consistent with a concurrent reload.
     */
    public int countAds(boolean interstitial) {
        synchronized (interstitial ? interstitialAds : nativeAds) {
            return interstitial ? interstitialAds.size() : nativeAds.size();
        }
    }

//    ----------------------------------------------------------------------------------------------

    public String getNames() {return joinNames(false);}
    public String joinNames(boolean interstitial) {
        // This uses the same trailing-comma format as namesOf but skips entries that
        // AdNetwork.isValid rejects. An empty list gives "".
        final StringBuilder p = new StringBuilder();
        synchronized (interstitial ? interstitialAds : nativeAds) {
            List<AdNetwork> ads = interstitial ? interstitialAds : nativeAds;
            for (AdNetwork n : ads) {
                if(AdNetwork.isValid(n)) {
                    p.append(n.name()).append(",");
                }
            }
        }
        return p.toString();
    }

//    ==============================================================================================
}
