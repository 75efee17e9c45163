package com.ixletix.android.campus.ui.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.LoadingInterface;
import com.ixletix.android.campus.domain.misc.LoadingScreenLayout;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.view.CustomToolbar;

import java.lang.annotation.Annotation;

/**
 * Base of the app's screens. {@link #setContentView(int)} puts the layout below a
 * {@link CustomToolbar} (layout from {@link ToolbarLayout}, default {@code toolbar_layout}) that
 * acts as the support action bar, and lays a loading screen (layout from
 * {@link LoadingScreenLayout}, default {@code view_loading_screen}) over it, shown by
 * {@link #setLoading(boolean)}. Data is (re)loaded through {@link #loadData()} on every resume.
 */
public abstract class BaseActivity extends AppCompatActivity implements LoadingInterface {

    private CustomToolbar mToolbar;
    private View mLoadingScreen;
    private String mTitle;
    private boolean mDestroyed;

    /**
     * Fills the screen with data; called from {@link #onResume()}.
     */
    protected abstract void loadData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroyed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        View toolbarView = inflater.inflate(getToolbarLayout(), root, false);
        root.addView(toolbarView);

        FrameLayout contentFrame = new FrameLayout(this);
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        inflater.inflate(layoutResID, contentFrame, true);

        LoadingScreenLayout loadingScreenLayout = findAnnotation(LoadingScreenLayout.class);
        if (loadingScreenLayout == null || !loadingScreenLayout.skipAttachLoader()) {
            int loadingLayout = (loadingScreenLayout != null && loadingScreenLayout.value() != 0)
                    ? loadingScreenLayout.value() : R.layout.view_loading_screen;
            mLoadingScreen = inflater.inflate(loadingLayout, contentFrame, false);
            // the loading screen covers the content and takes its touches
            mLoadingScreen.setClickable(true);
            mLoadingScreen.setVisibility(View.GONE);
            contentFrame.addView(mLoadingScreen);
        }

        super.setContentView(root);
        setupToolbar(toolbarView);
    }

    private void setupToolbar(View toolbarView) {
        if (toolbarView instanceof CustomToolbar) {
            mToolbar = (CustomToolbar) toolbarView;
        } else {
            View toolbar = toolbarView.findViewById(R.id.toolbar);
            mToolbar = toolbar instanceof CustomToolbar ? (CustomToolbar) toolbar : null;
        }
        if (mToolbar == null) {
            return;
        }

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // the title is shown by the toolbar's own title view; this keeps the built-in one empty
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
        }
        if (mTitle != null) {
            mToolbar.setTitle(mTitle);
        }
    }

    @LayoutRes
    private int getToolbarLayout() {
        ToolbarLayout toolbarLayout = findAnnotation(ToolbarLayout.class);
        return toolbarLayout != null && toolbarLayout.value() != 0 ? toolbarLayout.value() : R.layout.toolbar_layout;
    }

    /**
     * The annotation on this class or on the nearest superclass that has it.
     */
    private <A extends Annotation> A findAnnotation(Class<A> annotationType) {
        for (Class<?> type = getClass(); type != null && type != BaseActivity.class; type = type.getSuperclass()) {
            A annotation = type.getAnnotation(annotationType);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * The toolbar set up by {@link #setContentView(int)}, or null before that.
     */
    @Nullable
    public CustomToolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Shows the activity's own title (its label) in the toolbar.
     */
    protected void setTitle() {
        setTitle(getTitle());
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitle(title == null ? null : title.toString());
    }

    /**
     * Shows the title in the toolbar; null or empty hides it.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        mTitle = title == null ? "" : title;
        if (mToolbar != null) {
            mToolbar.setTitle(mTitle);
        }
    }

    public void setTitleTextColor(@ColorInt int color) {
        if (mToolbar != null) {
            mToolbar.setTitleColor(color);
        }
    }

    /**
     * Shows the navigation button with this icon; a click goes to
     * {@link #onOptionsItemSelected(MenuItem)} as {@code android.R.id.home}.
     */
    public void setNavigationIcon(@DrawableRes int iconRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(iconRes);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else if (mToolbar != null) {
            mToolbar.setNavigationIcon(iconRes);
        }
    }

    /**
     * The navigation button goes back unless a subclass handles it first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the loading screen.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (mLoadingScreen != null) {
            mLoadingScreen.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    public CampusConfig getCampusConfig() {
        return CampusConfig.getInstance(this);
    }

    /**
     * Sets the text and shows the view, or hides the view when there is no text.
     */
    protected void goneIfNull(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        View focused = getCurrentFocus();
        View target = focused != null ? focused : getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && target != null) {
            inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
        if (focused != null) {
            focused.clearFocus();
        }
    }

    /**
     * True once {@link #onDestroy()} has run, so late callbacks can leave the views alone.
     */
    public boolean isActivityDestroyed() {
        return mDestroyed;
    }
}
