/*
 * Names the three ad formats that a loader can request and render.
 */
package androidx.appsupport.madnetwork.ads;

/**
 * 广告类型。
 */
public enum AdType {

    TYPE_BANNER,

    TYPE_NATIVE_BANNER,

    TYPE_NATIVE

}
