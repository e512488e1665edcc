/*
 * Applies an AdStyle to an ad layout. applyHeight resizes the root view, and applyStyle sets the
 * background, text colours, icon size and button look on whichever views are non-null. Each
 * setting is applied only when its enabled flag is on, and any Throwable silently stops the rest
 * of that call.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdViewStyler {
    public static void applyHeight(final View root, final AdStyle style) {
        if (style != null && root != null && style.isHeightEnabled()) {
            try {
                final DisplayMetrics dm = root.getResources().getDisplayMetrics();
                // This is the floor for custom heights: 125 dp in pixels, for example 250 px at
                // density 2.0. With no metrics the floor is 0, so any positive height passes.
                final int minHeight = dm != null ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, dm) : 0;
                final ViewGroup.LayoutParams clp = root.getLayoutParams();
                // Example at density 2.0: a height of 240 is ignored, while 300 sets the layout
                // height and requests a new layout. Without layout params nothing changes.
                if (style.getHeight() > minHeight && clp != null) {
                    clp.height = style.getHeight();
                    root.requestLayout();
                }
            } catch (final Throwable ignore) {

            }
        }
    }

    public static void applyStyle(final AdStyle style, final View root, final View iconView,
                                  final TextView headlineView,
                                  final TextView bodyView,
                                  final TextView secondaryView,
                                  final TextView tertiaryView,
                                  final TextView ratingView,
                                  final TextView storeView,
                                  final TextView buttonView) {
        if (style != null) {
            try {
                if (root != null) {
                    // A background resource wins over a background colour when both are enabled.
                    if (style.isBackgroundResEnabled()) {
                        root.setBackgroundResource(style.getBackgroundResId());
                    } else if (style.isBackgroundColorEnabled()) {
                        root.setBackgroundColor(style.getBackgroundColor());
                    }
                }
                if (headlineView != null && style.isHeadlineColorEnabled()) {
                    headlineView.setTextColor(style.getHeadlineColor());
                }
                if (bodyView != null && style.isBodyColorEnabled()) {
                    bodyView.setTextColor(style.getBodyColor());
                }
                if (secondaryView != null && style.isSecondaryColorEnabled()) {
                    secondaryView.setTextColor(style.getSecondaryColor());
                }
                if (tertiaryView != null && style.isTertiaryColorEnabled()) {
                    tertiaryView.setTextColor(style.getTertiaryColor());
                }
                if (ratingView != null && style.isRatingColorEnabled()) {
                    ratingView.setTextColor(style.getRatingColor());
                }
                if (storeView != null && style.isStoreColorEnabled()) {
                    storeView.setTextColor(style.getStoreColor());
                }
                // Icon sizing needs a SizedStyle that is enabled and has a positive size, and it
                // gives width and height the same value. If the icon has no layout params, the
                // exception ends styling before the button is touched.
                if (iconView != null && style instanceof SizedStyle) {
                    final SizedStyle sizedStyle = (SizedStyle) style;
                    if (sizedStyle.isEnabled() && sizedStyle.getIconSize() > 0) {
                        final ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                        lp.width = sizedStyle.getIconSize();
                        lp.height = sizedStyle.getIconSize();
                    }
                }
                if (buttonView != null) {
                    if (style.isTextColorEnabled()) {
                        buttonView.setTextColor(style.getTextColor());
                    }
                    // A zero resource ID is skipped even when the button background flag is on.
                    if (style.isButtonBackgroundEnabled() && style.getButtonBackgroundResId() != 0) {
                        buttonView.setBackgroundResource(style.getButtonBackgroundResId());
                    }
                }
            } catch (final Throwable ignore) {}
        }
    }
}
