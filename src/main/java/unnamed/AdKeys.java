package unnamed;

/**
 * The house-ad layouts as MadBannerHelper names them; the values are the generated R's.
 */
public final class AdKeys {
    public static final class layout {
        public static final int ap_ad_mad_native_banner = R.layout.ap_ad_mad_native_banner;
        public static final int ap_ad_mad_native_large = R.layout.ap_ad_mad_native_large;
        public static final int ap_ad_mad_native_large_horizontal = R.layout.ap_ad_mad_native_large_horizontal;
    }
}
