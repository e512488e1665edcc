/*
 * Stand-in for the Google Mobile Ads SDK's PublisherAdRequest (Ad Manager request). The stand-in
 * sends no request, so extras are accepted and not kept; every load made with it ends in no fill.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
