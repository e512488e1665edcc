/*
 * Keeps two full-width, vertically centered inner layouts stacked in one frame: a template layout
 * under a monetize layout, handed to callers through the two getters. Any other direct children,
 * such as placeholder views declared in XML, are removed either after a timeout posted on this
 * view's message queue or as soon as a child is added to either inner layout. On such an add, when
 * the inner layouts hold more than one child in total, the template layout is emptied and the
 * media player of its first child is released. The shared flags shimmerPending and childrenCleared
 * and a lock object coordinate these paths, and cleanup stops for good once only the two inner
 * layouts remain.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FrameAdLayout extends FrameLayout {
  public FrameAdLayout(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // The inner layouts are added here, before any XML children are attached, so children declared
    // in XML come after them and count as extras.
    initLayouts(context);
  }

  public FrameAdLayout(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    initLayouts(context);
  }

  public FrameAdLayout(Context context) {
    this(context, null);
  }

  public FrameAdLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initLayouts(Context context) {
    monetizeLayout = new InternalAdLayout(context);
    monetizeLayout.setLayoutParams(createCenteredParams());

    templateLayout = new InternalAdLayout(context);
    templateLayout.setLayoutParams(createCenteredParams());

    // One listener serves both inner layouts; it reacts to adds inside them, not to adds on this
    // frame.
    monetizeLayout.setOnHierarchyChangeListener(hierarchyChangeListener);
    templateLayout.setOnHierarchyChangeListener(hierarchyChangeListener);

    // Template is added first, so the monetize layout draws above it.
    addView(templateLayout);
    addView(monetizeLayout);
  }

  public ViewGroup getMonetizeView() {
    return monetizeLayout;
  }

  public ViewGroup getTemplateView() {
    return templateLayout;
  }

  public void setDefaultShimmerTimeout() {
    setShimmerTimeout(DEFAULT_SHIMMER_EFFECT_TIMEOUT_MILLIS);
  }

  /**
   * Any earlier timeout is cancelled first, so at most one removal is scheduled.
   * setDefaultShimmerTimeout schedules it 6000 ms ahead; zero or a negative value posts it at
   * once.
   */
  public void setShimmerTimeout(long timeoutMillis) {
    cancelShimmerTimeout();
    if (timeoutMillis > 0) {
      shimmerPending = true;
      postDelayed(clearChildrenRunnable, timeoutMillis);
    } else {
      clearChildrenAsync();
    }
  }

  public void clearChildrenAsync() {
    post(clearChildrenRunnable);
  }

  private static final long DEFAULT_SHIMMER_EFFECT_TIMEOUT_MILLIS = 6000;

  /**
   * Set by a positive setShimmerTimeout and cleared only by cancelShimmerTimeout; it is not reset
   * when the runnable runs.
   */
  private boolean shimmerPending;
  /**
   * Once true, removeExtraChildren returns without work, so views added to this frame later stay.
   */
  private boolean childrenCleared;
  private InternalAdLayout monetizeLayout;
  private InternalAdLayout templateLayout;
  private final Object lock = new Object();

  private FrameLayout.LayoutParams createCenteredParams() {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    return params;
  }

  private void cancelShimmerTimeout() {
    try {
      removeCallbacks(clearChildrenRunnable);
      shimmerPending = false;
    } catch (Throwable ignore) {
    }
  }

  /**
   * Example: template 1 child, monetize 0 keeps the template; template 1 and monetize 1, or
   * template 2 and monetize 0, empties it. Only the first child is checked for a NativeAdView
   * whose player is released.
   */
  private void clearTemplateChildren() {
    synchronized (lock) {
      try {
        int templateChildCount = templateLayout.getChildCount();
        int monetizeChildCount = monetizeLayout.getChildCount();
        if (templateChildCount > 0 && templateChildCount + monetizeChildCount > 1) {
          View adChildView = templateLayout.getChildAt(0);
          templateLayout.removeAllViews();
          if (adChildView instanceof NativeAdView) {
            ((NativeAdView) adChildView).releaseMediaView();
          }
        }
      } catch (Throwable ignore) {
      }
    }
  }

  /**
   * Called from onChildViewAdded, which fires after the add, so the sum is normally at least one.
   */
  private void clearIfPopulated() {
    try {
      boolean populated = templateLayout.getChildCount() + monetizeLayout.getChildCount() > 0;
      if (populated) {
        removeExtraChildren();
      }
    } catch (Throwable ignore) {
    }
  }

  private void removeExtraChildren() {
    synchronized (lock) {
      int childCount = getChildCount();
      if (!childrenCleared && childCount > 0) {
        // Views are collected first and removed afterwards, since removing by index inside the
        // loop would shift later children and skip some.
        List<View> childrenToRemove = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
          try {
            View childAt = getChildAt(i);
            if (childAt != null) {
              if (!(childAt instanceof InternalAdLayout)) {
                childrenToRemove.add(childAt);
              }
            }
          } catch (Throwable ignored) {
          }
        }

        if (childrenToRemove.size() > 0) {
          for (View v : childrenToRemove) {
            try {
              removeView(v);
            } catch (Throwable ignored) {
              // A view that cannot be removed is hidden instead.
              try {
                v.setVisibility(View.GONE);
              } catch (Throwable ignore) {
              }
            }
          }

          childrenToRemove.clear();
        }
        // Done once only the two internal layouts are left.
        childrenCleared = getChildCount() == 2;
      }
    }
  }

  private final Runnable clearChildrenRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        removeExtraChildren();
      } catch (Throwable ignored) {
      }
    }
  };

  private final OnHierarchyChangeListener hierarchyChangeListener =
      new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
          if (shimmerPending) {
            cancelShimmerTimeout();
          }
          // Guards adds seen before initLayouts has assigned both inner layouts.
          if (templateLayout != null && monetizeLayout != null) {
            clearIfPopulated();
            // Extra children go first, then the template is pruned against the monetize content.
            clearTemplateChildren();
          }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
      };
}
