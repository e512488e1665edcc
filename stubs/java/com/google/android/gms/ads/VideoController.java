/*
 * Stand-in for the Google Mobile Ads SDK's VideoController. The stand-in SDK never loads a native
 * ad, so nothing ever hands one out.
 */
package com.google.android.gms.ads;

public interface VideoController {
    boolean hasVideoContent();
}
