package unnamed;

/**
 * The house-ad network's resource ids under the names its classes use; the values are the
 * generated R's.
 */
public final class ResourceIds {

    public static final class layout {
        public static final int mad_layout_banner = R.layout.mad_layout_banner;
        public static final int mad_layout_native_banner = R.layout.mad_layout_native_banner;
        public static final int mad_layout_native = R.layout.mad_layout_native;
    }

    public static final class LayoutValues {
        public static final int mad_layout_interstitial = R.layout.mad_layout_interstitial;
        public static final int mad_layout_interstitial2 = R.layout.mad_layout_interstitial2;
    }

    public static final class LayoutIds {
        public static final int mad_media_view = R.layout.mad_media_view;
        public static final int mad_dialog_adchoice_view = R.layout.mad_dialog_adchoice_view;
    }

    public static final class DrawableIds {
        public static final int mad_ic_info_outline_black_24dp = R.drawable.mad_ic_info_outline_black_24dp;
    }

    public static class id {
        public static final int mad_ad_icon = R.id.mad_ad_icon;
        public static final int mad_ad_image = R.id.mad_ad_image;
        public static final int mad_ad_title = R.id.mad_ad_title;
        public static final int mad_ad_body = R.id.mad_ad_body;
        public static final int mad_ad_cta = R.id.mad_ad_cta;
        public static final int mad_media_view = R.id.mad_media_view;
    }

    public static final class ViewIdValues {
        public static final int mad_skip_ad = R.id.mad_skip_ad;
        public static final int mad_back = R.id.mad_back;
        public static final int mad_ad_image = R.id.mad_ad_image;
        public static final int mad_ad_icon = R.id.mad_ad_icon;
        public static final int mad_ad_title = R.id.mad_ad_title;
        public static final int mad_ad_title2 = R.id.mad_ad_title2;
        public static final int mad_ad_body = R.id.mad_ad_body;
        public static final int mad_ad_sponsored = R.id.mad_ad_sponsored;
        public static final int mad_get_app = R.id.mad_get_app;
        public static final int mad_ad_cta = R.id.mad_ad_cta;
        public static final int mad_child_player_view = R.id.mad_child_player_view;
        public static final int mad_player_view = R.id.mad_player_view;
        public static final int mad_volume_up = R.id.mad_volume_up;
        public static final int mad_volume_off = R.id.mad_volume_off;
    }
}
