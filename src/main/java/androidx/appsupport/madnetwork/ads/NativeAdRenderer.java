/*
 * Builds the view for a delivered ad. createView inflates the layout that matches the ad type and
 * calls the matching bind method, which fills the icon, text and call-to-action views and
 * registers the clickable ones with the NativeAdView. Images are loaded through BitmapLoadTask,
 * and ImageCache decides whether a cached banner or media image can be shown. Errors during
 * inflation or binding are reported to the listener and give a null view.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.MediaView;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import java.util.Arrays;

import unnamed.R;
import unnamed.StringUtils;

public class NativeAdRenderer {

    /**
     * Returns null, after reporting to the listener, when the type is null, the inflater is
     * missing, or inflating or binding throws.
     */
    static NativeAdView createView(final Context context, final NativeMAdDetails nativeAd, final AdType nativeType, final NativeAdListener listener) {
        NativeAdView result = null;
        if (nativeType != null) {
            try {
                final LayoutInflater inflater = LayoutInflater.from(context);
                if (inflater != null) {
                    switch (nativeType) {
                        case TYPE_NATIVE:
                            // The root of each layout must be a NativeAdView, or the cast throws
                            // and the failure goes to the listener. With a null parent, the root's
                            // XML layout parameters are not applied.
                            result = (NativeAdView) inflater.inflate(R.layout.mad_layout_native, null);
                            NativeAdRenderer.bindNative(result, nativeAd, listener);
                            break;
                        case TYPE_NATIVE_BANNER:
                            result = (NativeAdView) inflater.inflate(R.layout.mad_layout_native_banner, null);
                            NativeAdRenderer.bindNativeBanner(result, nativeAd, listener);
                            break;
                        // The default branch serves TYPE_BANNER.
                        default:
                            result = (NativeAdView) inflater.inflate(R.layout.mad_layout_banner, null);
                            NativeAdRenderer.bindBanner(result, nativeAd, listener);
                            break;
                    }
                } else {
                    if (listener != null) {
                        listener.onAdFailed("LayoutInflater is null.");
                    }
                }
            } catch (final Throwable e) {
                if (listener != null) {
                    listener.onAdFailed(e.getMessage());
                }
            }
        } else {
            if (listener != null) {
                listener.onAdFailed("NativeType is null.");
            }
        }
        return result;
    }

    private static void bindBanner(final NativeAdView container, final NativeMAdDetails nativeAd, final NativeAdListener listener) {
        final ImageView iconView = container.findViewById(R.id.mad_ad_icon);
        final ImageView imageView = container.findViewById(R.id.mad_ad_image);
        final TextView titleView = container.findViewById(R.id.mad_ad_title);
        final TextView bodyView = container.findViewById(R.id.mad_ad_body);
        final TextView ctaView = container.findViewById(R.id.mad_ad_cta);
        // The large image replaces the icon only when the layout has an image view, the loader
        // enabled the banner, and the cached banner file decodes. Otherwise only the icon is
        // loaded.
        final boolean isValidImage = (imageView != null) && nativeAd.isBannerEnabled() && ImageCache.isValidImage(container.getContext(), nativeAd.getBannerUrl());
        if (isValidImage) {
            // While the image is shown, the icon is removed from the layout with GONE rather than
            // INVISIBLE, and the title may wrap to two lines.
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            iconView.setVisibility(View.GONE);
            BitmapLoadTask.load(nativeAd.getBannerUrl(), imageView);
            // Turn a filled call-to-action button into a text-only one in its former color.
            final Drawable backgroundDrawable = ctaView.getBackground();
            // Only a plain color background is converted; a drawable such as a shape, or an
            // already transparent color, is left as it is. For example, an opaque blue button
            // becomes a transparent button with blue text.
            if (backgroundDrawable instanceof ColorDrawable) {
                final int backgroundColor = ((ColorDrawable) (backgroundDrawable)).getColor();
                if (backgroundColor != Color.TRANSPARENT) {
                    ctaView.setBackgroundColor(Color.TRANSPARENT);
                    ctaView.setTextColor(backgroundColor);
                }
            }
        } else {
            BitmapLoadTask.load(nativeAd.getIconUrl(), iconView);
        }
        // A missing title or body gives empty text, while a missing call-to-action keeps the text
        // set in the layout.
        titleView.setText(nativeAd.hasTitle() ? StringUtils.cleanText(nativeAd.getTitle()) : "");
        bodyView.setText(nativeAd.hasBody() ? StringUtils.cleanText(nativeAd.getBody()) : "");
        if (nativeAd.hasCallToAction()) {
            ctaView.setText(StringUtils.cleanText(nativeAd.getCallToAction()));
        }
        // The banner image view is not in the clickable list, so only the icon, title and
        // call-to-action respond to clicks.
        container.registerClickableViews(Arrays.asList(iconView, titleView, ctaView), nativeAd, listener);
    }

    private static void bindNativeBanner(final NativeAdView container, final NativeMAdDetails nativeAd, final NativeAdListener listener) {
        final ImageView iconView = container.findViewById(R.id.mad_ad_icon);
        final TextView titleView = container.findViewById(R.id.mad_ad_title);
        final TextView bodyView = container.findViewById(R.id.mad_ad_body);
        final TextView ctaView = container.findViewById(R.id.mad_ad_cta);
        // Fills the same fields as the banner but without the large-image branch, so the icon is
        // always loaded.
        BitmapLoadTask.load(nativeAd.getIconUrl(), iconView);
        titleView.setText(nativeAd.hasTitle() ? StringUtils.cleanText(nativeAd.getTitle()) : "");
        bodyView.setText(nativeAd.hasBody() ? StringUtils.cleanText(nativeAd.getBody()) : "");
        if (nativeAd.hasCallToAction()) {
            ctaView.setText(StringUtils.cleanText(nativeAd.getCallToAction()));
        }
        container.registerClickableViews(Arrays.asList(iconView, titleView, ctaView), nativeAd, listener);
    }

    private static void bindNative(final NativeAdView container, final NativeMAdDetails nativeAd, final NativeAdListener listener) {
        final ImageView iconView = container.findViewById(R.id.mad_ad_icon);
        final MediaView mediaView = container.findViewById(R.id.mad_media_view);
        final TextView titleView = container.findViewById(R.id.mad_ad_title);
        final TextView bodyView = container.findViewById(R.id.mad_ad_body);
        final TextView ctaView = container.findViewById(R.id.mad_ad_cta);
        BitmapLoadTask.load(nativeAd.getIconUrl(), iconView);
        // The flag tells the media view whether the cached media image decodes. It can be false
        // for an ad that the loader accepted for its video alone.
        container.setMediaView(mediaView, ImageCache.isValidImage(container.getContext(), nativeAd.getMediaUrl()), nativeAd);
        titleView.setText(nativeAd.hasTitle() ? StringUtils.cleanText(nativeAd.getTitle()) : "");
        bodyView.setText(nativeAd.hasBody() ? StringUtils.cleanText(nativeAd.getBody()) : "");
        if (nativeAd.hasCallToAction()) {
            ctaView.setText(StringUtils.cleanText(nativeAd.getCallToAction()));
        }
        // Unlike in the banner layouts, the media view is clickable too.
        container.registerClickableViews(Arrays.asList(iconView, mediaView, titleView, ctaView), nativeAd, listener);
    }

}
