package unnamed;

/** Told when the interstitial manager has loaded an ad or every network failed. */
public interface AdLoadCallback {
    void onAdLoaded(AdNetwork network);

    void onAdFailedToLoad(AdNetwork network, String message);
}
