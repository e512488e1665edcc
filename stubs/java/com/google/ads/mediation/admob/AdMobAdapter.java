/*
 * Stand-in for the AdMob mediation adapter class. The ad layer only names it (as the key of the
 * "npa" extras bundle); the stand-in SDK sends no request, so it does nothing.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
