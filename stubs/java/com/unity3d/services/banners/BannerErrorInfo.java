/*
 * Stand-in for Unity Ads' BannerErrorInfo: the reason a banner load failed (with the stand-in SDK,
 * always NO_FILL, or the ad layer's own timeout).
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;
    public final BannerErrorCode errorCode;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
