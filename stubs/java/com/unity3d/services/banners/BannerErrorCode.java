/*
 * Stand-in for Unity Ads' BannerErrorCode: NO_FILL is what every stand-in banner load ends in;
 * UNKNOWN is what the ad layer reports on its own timeout.
 */
package com.unity3d.services.banners;

public enum BannerErrorCode {
    UNKNOWN, NO_FILL
}
