/*
 * Adds a media view and click handling to BaseAdView. setMediaView stores one MediaView and binds
 * ad details to it, and later pause and release calls are passed on to that stored view.
 * registerClickableViews gives the listed views one listener that opens the ad's click URL and
 * reports the click.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.appsupport.madnetwork.ads.NativeAdListener;
import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import java.util.List;

import unnamed.IntentHelper;

public class NativeAdView extends BaseAdView {

  public NativeAdView(Context context) {
    this(context, null);
  }

  public NativeAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Deprecated
  public void setMediaView(MediaView mediaView, Bitmap bitmap,
      NativeMAdDetails details) {
    // Only the latest media view is kept; an earlier one is not released here.
    this.mediaView = mediaView;
    mediaView.bindBitmapAd(bitmap, details);
  }

  public void setMediaView(MediaView mediaView, boolean imageCached,
      NativeMAdDetails details) {
    this.mediaView = mediaView;
    mediaView.bindAd(imageCached, details);
  }

  /**
   * Called by FrameAdLayout when it prunes the template layout; does nothing if no media view was
   * set.
   */
  public void releaseMediaView() {
    if (mediaView != null) {
      mediaView.releasePlayer();
    }
  }

  public void pauseMediaView() {
    if (mediaView != null) {
      mediaView.pausePlayer();
    }
  }

  /**
   * Every non-null view gets the same listener, replacing any earlier one. A click opens the
   * details' click URL through IntentHelper.openUrl, then calls onAdClicked if a listener is given.
   * The list itself must be non-null.
   */
  public void registerClickableViews(List<View> clickableViews,
      NativeMAdDetails details, NativeAdListener listener) {
    OnClickListener clickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click URL is read from details at click time, not at registration.
        IntentHelper.openUrl(getContext(), details.getClickUrl());
        if (listener != null) {
          listener.onAdClicked();
        }
      }
    };
    for (View view : clickableViews) {
      if (view != null) {
        view.setOnClickListener(clickListener);
      }
    }
  }

  private MediaView mediaView;
}
