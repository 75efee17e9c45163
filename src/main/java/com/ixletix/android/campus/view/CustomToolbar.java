package com.ixletix.android.campus.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

import java.util.List;

/**
 * The view of custom toolbar
 */
public class CustomToolbar extends Toolbar {

    @Bind(R.id.title)
    protected CustomTextView mTitleView;

    @Bind(R.id.subtitle)
    protected CustomTextView mSubtitleView;

    @Bind(R.id.controls_container)
    protected ViewGroup      mControlsContainer;

    private ViewGroup mCustomViewContainer;

    public CustomToolbar(Context context) {
        super(context);
        init();
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Inflating with this as root attaches the layout to the toolbar itself, so the returned
        // ViewGroup is this toolbar, not the layout's top view.
        mCustomViewContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout
                .toolbar_custom_view, this);
        // Binding must follow inflation, because the bound views exist only after it and each one
        // is required.
        ButterKnife.bind(this);
        // Title and subtitle start hidden so an unset one takes no space, and the setters show
        // them once text is given.
        mTitleView.setVisibility(GONE);
        mSubtitleView.setVisibility(GONE);

    }

    /**
     * Add button to the controls container of the toolbar.
     *
     * @param buttonView View of the button to add.
     */
    public void addButton(@NonNull View buttonView) {
        mControlsContainer.addView(buttonView);
    }

    /**
     * Add button to the controls container of the toolbar.
     *
     * @param buttonView View of the button to add.
     * @param layoutParams Layout params to customize the button.
     */
    public void addButton(@NonNull View buttonView, ViewGroup.LayoutParams layoutParams) {
        mControlsContainer.addView(buttonView, layoutParams);
    }

    /**
     * Overrides Toolbar's own title so text goes to the custom title view rather than the built-in
     * one. A resource id of 0 leaves it hidden.
     */
    @Override
    public void setTitle(int titleRes) {
        mTitleView.setText(titleRes == 0 ? "" : getContext().getText(titleRes));
        mTitleView.setVisibility(titleRes == 0 ? GONE : VISIBLE);
    }

    /**
     * Set title for the ActionBar.
     *
     * @param title Text to set as ActionBar title.
     */
    public void setTitle(@NonNull String title) {
        mTitleView.setText(title);
        // An empty string hides the view instead of leaving a blank line.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * Set text color for the ActionBar title.
     *
     * @param res Color value to set as text color for ActionBar title.
     */
    public void setTitleColor(int res) {
        mTitleView.setTextColor(res);
    }

    /**
     * Set text style for the ActionBar title and subtitle.
     *
     * @param styleRes Resource of the style to apply for the views.
     */
    public void setTextStyle(int styleRes) {

        // setTextAppearance(int) exists only from API 23, and older versions need the overload
        // that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTitleView.setTextAppearance(styleRes);
            mSubtitleView.setTextAppearance(styleRes);
        } else {
            mTitleView.setTextAppearance(getContext(), styleRes);
            mSubtitleView.setTextAppearance(getContext(), styleRes);
        }

    }

    @Override
    public void setSubtitle(int subtitleRes) {
        mSubtitleView.setText(subtitleRes == 0 ? "" : getContext().getText(subtitleRes));
        mSubtitleView.setVisibility(subtitleRes == 0 ? GONE : VISIBLE);
    }

    /**
     * Set subtitle for the ActionBar.
     *
     * @param subtitle Text to use as subtitle for the ActionBar.
     */
    public void setSubtitle(@NonNull String subtitle) {
        mSubtitleView.setText(subtitle);
        mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * Hide or show controls.
     *
     * @param hide A boolean to hide or show controls.
     */
    public void hideControls(boolean hide) {
        mControlsContainer.setVisibility(hide ? GONE : VISIBLE);

        // Showing the container also makes every child visible again, which undoes earlier per-id
        // hiding.
        if (!hide) {
            for (int i = 0; i < mControlsContainer.getChildCount(); i++) {
                mControlsContainer.getChildAt(i).setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Hide specific controls.
     *
     * @param ids List of IDs to hide.
     */
    public void hideControls(@Nullable List<Integer> ids) {
        // A null or empty list does nothing, and ids not found in the container are skipped.
        if (ids == null || ids.size() == 0) {
            return;
        }

        for (Integer id : ids) {
            View v = mControlsContainer.findViewById(id);
            if (v != null) {
                v.setVisibility(GONE);
            }
        }

    }

    /**
     * A true state enables and false disables the control with this id; an unknown id is ignored.
     */
    public void disableControls(int id, boolean state) {
        View v = mControlsContainer.findViewById(id);
        if (v != null) {
            v.setEnabled(state);
        }
    }

    /**
     * The control found by id must hold a child ImageView with id R.id.image, which receives
     * imageId.
     */
    public void changeDrawableIfExists(int imageId, int id) {
        View v = mControlsContainer.findViewById(id);
        if (v != null) {
            ((ImageView) v.findViewById(R.id.image)).setImageResource(imageId);
        }
    }

    public void changeNotificationsCount(int count) {
        View v = mControlsContainer.findViewById(R.id.toolbar_navigation_notifications);
        if (v != null) {
            TextView counter = (TextView) v.findViewById(R.id.text);
            counter.setText(String.valueOf(count));
            // The count text is set even when hidden, and zero or negative counts hide the badge.
            if (count > 0) {
                counter.setVisibility(View.VISIBLE);
            } else {
                counter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Remove all controls from the toolbar.
     */
    public void removeControls() {
        mControlsContainer.removeAllViews();
    }

}
