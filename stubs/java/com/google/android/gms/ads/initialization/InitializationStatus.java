/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus: the stand-in initialisation has
 * no adapter states to report, so it carries nothing.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
