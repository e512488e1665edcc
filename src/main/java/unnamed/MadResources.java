package unnamed;

/**
 * The ad views' ids as MadBannerHelper names them; the values are the generated R's.
 */
public final class MadResources {
    public static final class id {
        public static final int mad_ad_icon = R.id.mad_ad_icon;
        public static final int mad_ad_image = R.id.mad_ad_image;
        public static final int mad_ad_title = R.id.mad_ad_title;
        public static final int mad_ad_body = R.id.mad_ad_body;
        public static final int mad_ad_cta = R.id.mad_ad_cta;
        public static final int mad_media_view = R.id.mad_media_view;
    }
}
