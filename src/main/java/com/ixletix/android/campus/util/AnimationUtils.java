/*
 * Builds view animations: an endless linear spin, and expand and collapse animations that change
 * the view's layout-params height on every frame and request a new layout each time. Expand
 * measures the wrap-content height within the parent's inner width, starts at 1 px and ends at
 * WRAP_CONTENT. Collapse shrinks from the measured height, then sets the view to GONE and restores
 * WRAP_CONTENT, which is the state expand's early check looks for. Both take a duration
 * proportional to the height in dp, from getDuration.
 */
package com.ixletix.android.campus.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * View animations used across the app.
 */
public final class AnimationUtils {

    /**
     * Milliseconds per pixel of height for expand and collapse, i.e. 1 dp per ms.
     */
    private static final float DURATION_PER_DP = 1f;

    private AnimationUtils() {
    }

    /**
     * Endless clockwise spin around the view's center, one turn per duration.
     */
    public static Animation getCircleRotation(int durationMs) {
        // The pivot is at 0.5 of the view's own width and height, so the view turns about its
        // center.
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(durationMs);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setRepeatMode(Animation.RESTART);
        return rotation;
    }

    /**
     * Makes the view visible and grows it from no height to its wrap-content height.
     */
    public static void expandView(final View view) {
        if (view == null) {
            return;
        }
        Animation running = view.getAnimation();
        // While an animation such as a collapse is still running, the view can be VISIBLE but not
        // at full height, so the early return must not apply.
        boolean animating = running != null && !running.hasEnded();
        if (!animating && view.getVisibility() == View.VISIBLE
                && view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Already fully shown.
            return;
        }
        // Stops any expand or collapse already running, so only the new animation drives the
        // height.
        view.clearAnimation();

        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        // This is the width inside the parent's padding. It is 0 when there is no parent View or
        // the parent is not laid out yet, and then the width spec falls back to UNSPECIFIED.
        int parentWidth = parent != null
                ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An unspecified height gives the content's full height at that width, so wrapped text
        // counts all of its lines.
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // Starts from 1 px, as some versions skip laying out views of height 0.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT so later content changes still resize
                // the view. Earlier frames scale linearly: a 200 px target at time 0.25 gives 50
                // px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(getDuration(view, targetHeight));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to no height and then hides it (GONE).
     */
    public static void collapseView(final View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        // This is the height from the last layout. A height of 0 leaves nothing to animate, so the
        // view is hidden at once.
        final int initialHeight = view.getMeasuredHeight();
        if (view.getVisibility() == View.GONE || initialHeight == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    // Restored so a later expand measures the real content height.
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Subtracting the truncated product keeps the height at least 1 px before the
                    // end: 200 px at 0.999 gives 200 - 199 = 1.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(getDuration(view, initialHeight));
        view.startAnimation(animation);
    }

    private static long getDuration(View view, int heightPx) {
        float density = view.getContext().getResources().getDisplayMetrics().density;
        // The height is converted to dp, at 1 ms per dp: 300 px at density 2 gives 150 ms. A
        // height of 0 gives 0 ms.
        return (long) (heightPx / density * DURATION_PER_DP);
    }
}
