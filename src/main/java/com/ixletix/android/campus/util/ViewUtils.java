package com.ixletix.android.campus.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

/**
 * View and screen transition helpers used across the app.
 */
public final class ViewUtils {

    private static final int ENTER_ANIMATION = android.R.anim.fade_in;
    private static final int EXIT_ANIMATION = android.R.anim.fade_out;

    private ViewUtils() {
    }

    /**
     * Starts the activity with the app's transition. A context that is not an activity starts it
     * in a new task.
     */
    public static void startActivityAnim(Context context, Intent intent) {
        Activity activity = getActivity(context);
        if (activity != null) {
            activity.startActivity(intent);
            activity.overridePendingTransition(ENTER_ANIMATION, EXIT_ANIMATION);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startActivityForResultAnim(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(ENTER_ANIMATION, EXIT_ANIMATION);
    }

    /**
     * Sets the app's transition on the fragment transaction, also for popping the back stack.
     *
     * @return the same transaction, for chaining.
     */
    public static FragmentTransaction applyEnterExitAnimation(FragmentTransaction transaction) {
        return transaction.setCustomAnimations(ENTER_ANIMATION, EXIT_ANIMATION, ENTER_ANIMATION, EXIT_ANIMATION);
    }

    /**
     * Sets the margins in pixels, if the view's layout params support margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Gives the progress bar the material indeterminate horizontal drawable in the given color.
     *
     * @param showTrack whether the track behind the moving bar is drawn.
     */
    public static void setIndeterminateHorizontalProgressDrawable(Context context, ProgressBar progressBar,
                                                                  @ColorRes int colorRes, boolean showTrack) {
        if (progressBar == null) {
            return;
        }
        IndeterminateHorizontalProgressDrawable drawable = new IndeterminateHorizontalProgressDrawable(context);
        drawable.setTint(ContextCompat.getColor(context, colorRes));
        drawable.setShowBackground(showTrack);
        progressBar.setIndeterminateDrawable(drawable);
        progressBar.setIndeterminate(true);
    }

    /**
     * Hides or shows the activity's action bar (the toolbar set as support action bar).
     */
    public static void hideToolbar(Activity activity, boolean hide) {
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            if (hide) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
