/*
 * Stand-in for the Google Mobile Ads SDK's ResponseInfo. The stand-in SDK never gets an ad
 * response, so getResponseInfo() returns null and nothing ever hands one out.
 */
package com.google.android.gms.ads;

public interface ResponseInfo {
    String getMediationAdapterClassName();
}
