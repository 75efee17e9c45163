package com.ixletix.android.campus.ui.base.activity;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomToolbar;

/**
 * Screen that can block itself with a loading popup while it works, and has icon buttons in its
 * toolbar.
 */
public abstract class AbstractLoadingActivity extends AbstractToolbarActivity {

    private static final int TOOLBAR_BUTTON_SIZE_DP = 48;

    private MaterialDialog mLoadingDialog;

    @Override
    protected void onDestroy() {
        hideLoadingBar();
        super.onDestroy();
    }

    /**
     * Adds an icon button to the toolbar. The icon sits in a child with id {@code R.id.image}, so
     * {@link #changeButtonDrawableId(int, int)} can swap it.
     *
     * @param descriptionRes content description of the button, or 0 for none
     */
    public void addToolbarButton(@DrawableRes int iconRes, @StringRes int descriptionRes, @IdRes int id,
                                 View.OnClickListener listener) {
        CustomToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        int size = Math.round(TOOLBAR_BUTTON_SIZE_DP * getResources().getDisplayMetrics().density);

        FrameLayout button = new FrameLayout(this);
        button.setId(id);
        TypedValue background = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            button.setBackgroundResource(background.resourceId);
        }
        if (descriptionRes != 0) {
            button.setContentDescription(getString(descriptionRes));
        }

        ImageView image = new ImageView(this);
        image.setId(R.id.image);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setImageResource(iconRes);
        // state list icons follow the enabled state of the button
        image.setDuplicateParentStateEnabled(true);
        button.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        button.setOnClickListener(listener);
        toolbar.addButton(button);
    }

    public void changeButtonEnabledState(@IdRes int id, boolean enabled) {
        CustomToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.disableControls(id, enabled);
        }
    }

    /**
     * Replaces the icon of a toolbar button added with an icon.
     */
    public void changeButtonDrawableId(@DrawableRes int drawableRes, @IdRes int id) {
        CustomToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.changeDrawableIfExists(drawableRes, id);
        }
    }

    /**
     * Modal progress popup without a message.
     */
    public void showPopupLoadingBar() {
        showLoadingDialog(new MaterialDialog.Builder(this)
                .progress(true, 0)
                .cancelable(false));
    }

    /**
     * Progress popup with a message; a cancelable one closes on back.
     */
    public void showPopupLoadingBar(@StringRes int messageRes, boolean cancelable) {
        showLoadingDialog(new MaterialDialog.Builder(this)
                .content(messageRes)
                .progress(true, 0)
                .cancelable(cancelable)
                .canceledOnTouchOutside(false));
    }

    public void hideLoadingBar() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    private void showLoadingDialog(MaterialDialog.Builder builder) {
        hideLoadingBar();
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        mLoadingDialog = builder.show();
    }
}
