/*
 * Builds a frame layout for ads that, once inflated from XML, adds a small info icon on top of its
 * inflated children. The icon is a CornerImageView that fills a path with selectively rounded
 * corners and then draws its drawable over it. Tapping the icon opens a dialog built from
 * mad_dialog_adchoice_view, which closes when its mad_ad_cta view is tapped. Subclasses can change
 * the icon's corners, fill color, tint and gravity by overriding the protected getters, which
 * addAdChoicesIcon reads once. The icon is only added from onFinishInflate, so a view built purely
 * in code gets no icon.
 */
package androidx.appsupport.madnetwork.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import unnamed.R;

public class BaseAdView extends FrameLayout {
  public BaseAdView(Context context) {
    this(context, null);
  }

  public BaseAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Running after the XML children exist makes the icon the last child, so FrameLayout draws it
    // above them.
    addAdChoicesIcon();
  }

  // Rounded corners in order: top-left, top-right, bottom-right, bottom-left.
  protected boolean[] getAdChoicesCorners() {
    // Only the bottom-left corner is rounded by default; overrides must return at least four
    // entries or setCorners keeps every corner square.
    return new boolean[]{false, false, false, true};
  }

  private void addAdChoicesIcon() {
    // Any failure while building the icon is swallowed, so the ad view still inflates, just
    // without the icon.
    try {
      CornerImageView adIcon = new CornerImageView(getContext());
      // CornerImageView overrides setBackgroundColor to set its paint color, so this color fills
      // only the rounded path and never becomes a background drawable.
      adIcon.setBackgroundColor(getAdChoicesBackgroundColor());
      adIcon.setCorners(getAdChoicesCorners());
      // Zero means no tint and leaves the drawable's own colors; a fully transparent tint
      // therefore cannot be requested.
      if (getAdChoicesTintColor() != 0) {
        ImageViewCompat.setImageTintList(adIcon, ColorStateList.valueOf(getAdChoicesTintColor()));
      }
      adIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
      adIcon.setImageResource(R.drawable.mad_ic_info_outline_black_24dp);
      adIcon.setOnClickListener(adChoicesClickListener);
      // WRAP_CONTENT sizes the icon from its drawable, and that size sets the corner radius in
      // onSizeChanged.
      LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.gravity = getAdChoicesGravity();
      addView(adIcon, params);
    } catch (Throwable ignored) {
    }
  }

  protected int getAdChoicesBackgroundColor() {
    return 0xa0E3E3E3;
  }

  protected int getAdChoicesGravity() {
    return Gravity.TOP | Gravity.END;
  }

  /**
   * Returning a non-zero color here makes addAdChoicesIcon apply it as a tint list.
   */
  protected int getAdChoicesTintColor() {
    return 0;
  }

  private final OnClickListener adChoicesClickListener = new OnClickListener() {
    @Override
    public void onClick(View view) {
      try {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView =
            inflater.inflate(R.layout.mad_dialog_adchoice_view, null);
        // If the layout has no mad_ad_cta view, closeView is null, the call below throws, and the
        // catch means no dialog is shown at all.
        View closeView = dialogView.findViewById(R.id.mad_ad_cta);

        Dialog alertDialog = new Dialog(getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(dialogView);
        Window window = alertDialog.getWindow();
        if (window != null) {
          // A transparent window background leaves only the inflated layout's own background
          // visible around the centered content.
          window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          window.setGravity(Gravity.CENTER);
        }
        closeView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              alertDialog.dismiss();
            } catch (Throwable ignored) {
            }
          }
        });

        alertDialog.show();
      } catch (Throwable ignored) {
      }
    }
  };

  /**
   * Inner, non-static class, so each instance is tied to a BaseAdView.
   */
  class CornerImageView extends ImageView {
    private int backgroundColor;
    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomRight;
    private boolean roundBottomLeft;
    private final Paint paint = new Paint();
    private final Path path = new Path();

    public CornerImageView(Context context) {
      this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initPaint();
    }

    /**
     * Flags keep their previous values (all false at first) for a null or short array; the path is
     * rebuilt only in onSizeChanged, so set corners before the view is first laid out.
     */
    void setCorners(boolean[] corners) {
      if (corners != null && corners.length >= 4) {
        roundTopLeft = (corners[0]);
        roundTopRight = (corners[1]);
        roundBottomRight = (corners[2]);
        roundBottomLeft = (corners[3]);
      }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      try {
        // For a 48 x 36 view the radius is 18, so each rounded corner forms a half-circle edge on
        // the short side.
        float radius = Math.min(w, h) / 2F;
        // Each corner takes an x and a y radius, in the order top-left, top-right, bottom-right,
        // bottom-left, matching getAdChoicesCorners.
        float radii[] = new float[8];
        radii[0] = radii[1] = roundTopLeft ? radius : 0;
        radii[2] = radii[3] = roundTopRight ? radius : 0;
        radii[4] = radii[5] = roundBottomRight ? radius : 0;
        radii[6] = radii[7] = roundBottomLeft ? radius : 0;
        path.reset();
        RectF rect = new RectF(0, 0, w, h);
        path.addRoundRect(rect, radii, Path.Direction.CW);
      } catch (Throwable ignored) {
      }
    }

    @Override
    public void setBackgroundColor(int color) {
      // super is not called, so the view has no background drawable and the color shows only
      // through the path fill.
      this.backgroundColor = color;
      paint.setColor(backgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      try {
        // Drawn before super.onDraw so the image lies on top; before the first size change the
        // path is empty and nothing is filled.
        canvas.drawPath(path, paint);
      } catch (Throwable ignored) {
      }
      super.onDraw(canvas);
    }

    private void initPaint() {
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);
      // Default fill, replaced when addAdChoicesIcon calls setBackgroundColor.
      paint.setColor(0xFFE3E3E3);
    }

  }
}
