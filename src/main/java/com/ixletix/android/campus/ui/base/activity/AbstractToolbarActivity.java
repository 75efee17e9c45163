package com.ixletix.android.campus.ui.base.activity;

import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixletix.android.campus.view.CustomToolbar;

/**
 * Screen whose toolbar can be restyled and can hold custom buttons.
 */
public abstract class AbstractToolbarActivity extends BaseActivity {

    /**
     * Text appearance of the toolbar title and subtitle.
     */
    public void setToolbarTextStyle(@StyleRes int styleRes) {
        CustomToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTextStyle(styleRes);
        }
    }

    /**
     * @param backgroundRes a color or drawable resource
     */
    public void setToolbarBackgroundResource(int backgroundRes) {
        CustomToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Only has an effect from Lollipop on.
     */
    public void setStatusBarColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Adds the view to the toolbar's controls as a button with this id and click listener.
     */
    public void addToolbarButton(View buttonView, @IdRes int id, View.OnClickListener listener) {
        CustomToolbar toolbar = getToolbar();
        if (toolbar != null && buttonView != null) {
            buttonView.setId(id);
            buttonView.setOnClickListener(listener);
            toolbar.addButton(buttonView);
        }
    }

    /**
     * Adds the view to the toolbar's controls as it is.
     */
    public void addToolbarButton(View view, ViewGroup.LayoutParams layoutParams) {
        CustomToolbar toolbar = getToolbar();
        if (toolbar != null && view != null) {
            toolbar.addButton(view, layoutParams);
        }
    }
}
