package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad networks; name() is what the priority lists store. */
public enum AdNetwork {
    ADM("AdMob"),
    FAN("Audience Network"),
    DFP("Ad Manager"),
    UNITY("Unity Ads"),
    MAD("House ads"),
    NONE("None"),
    DEFAULT("Default");

    private final String displayName;

    AdNetwork(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** A real network: not null, NONE or DEFAULT. */
    public static boolean isValid(AdNetwork network) {
        return network != null && network != NONE && network != DEFAULT;
    }

    /** The networks whose interstitials the manager can hold loaded. */
    public static boolean isLoadedNetwork(AdNetwork network) {
        return network == ADM || network == FAN || network == DFP || network == UNITY;
    }

    /** The network of that name, or NONE for a blank or unknown name. */
    public static AdNetwork fromName(String name) {
        if (name != null) {
            for (AdNetwork network : values()) {
                if (network.name().equals(name.trim())) {
                    return network;
                }
            }
        }
        return NONE;
    }

    /** Used when no priority list is stored: the networks set up at start without a list. */
    public static List<AdNetwork> getDefaultList() {
        return new ArrayList<>(Arrays.asList(ADM, FAN, MAD));
    }
}
