package com.ixletix.android.campus.ui.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.LoadingInterface;
import com.ixletix.android.campus.domain.misc.LoadingScreenLayout;

import java.util.Collections;
import java.util.List;

/**
 * Base of the app's pages. It gives each page a loading screen and an empty-result view: the
 * views with ids {@code loading_screen} and {@code empty_view} (text in {@code empty_view_text})
 * when the page layout has them, otherwise {@code view_loading_screen} (or the
 * {@link LoadingScreenLayout} layout) and {@code view_no_data_card} laid over a FrameLayout,
 * RelativeLayout or CoordinatorLayout root. The host screen asks the visible page which toolbar
 * buttons and menu to hide.
 */
public abstract class BaseFragment extends Fragment implements LoadingInterface, View.OnClickListener {

    private View mLoadingView;
    private View mEmptyView;
    private TextView mEmptyTextView;
    private boolean mIsLoading;

    /**
     * Title the host shows for this page, or null.
     */
    protected abstract String getTitle();

    /**
     * Loads the page's data; pages call it themselves when their views are ready.
     */
    public abstract void loadData(Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachStateViews(view);
    }

    @Override
    public void onDestroyView() {
        mLoadingView = null;
        mEmptyView = null;
        mEmptyTextView = null;
        super.onDestroyView();
    }

    private void attachStateViews(View root) {
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        ViewGroup host = canHostOverlay(root) ? (ViewGroup) root : null;

        mEmptyView = root.findViewById(R.id.empty_view);
        if (mEmptyView == null && host != null) {
            mEmptyView = inflater.inflate(R.layout.view_no_data_card, host, false);
            host.addView(mEmptyView);
        }
        if (mEmptyView != null) {
            mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.empty_view_text);
            mEmptyView.setVisibility(View.GONE);
        }

        LoadingScreenLayout loadingScreenLayout = getClass().getAnnotation(LoadingScreenLayout.class);
        if (loadingScreenLayout == null || !loadingScreenLayout.skipAttachLoader()) {
            mLoadingView = root.findViewById(R.id.loading_screen);
            if (mLoadingView == null && host != null) {
                int layout = (loadingScreenLayout != null && loadingScreenLayout.value() != 0)
                        ? loadingScreenLayout.value() : R.layout.view_loading_screen;
                mLoadingView = inflater.inflate(layout, host, false);
                // the loading screen covers the page and takes its touches
                mLoadingView.setClickable(true);
                host.addView(mLoadingView);
            }
            if (mLoadingView != null) {
                mLoadingView.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Views that lay children on top of each other; scroll views take a single child.
     */
    private static boolean canHostOverlay(View view) {
        if (view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof NestedScrollView) {
            return false;
        }
        return view instanceof FrameLayout || view instanceof RelativeLayout || view instanceof CoordinatorLayout;
    }

    @Override
    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        if (mLoadingView != null) {
            mLoadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setEmptyView(String emptyText) {
        setEmptyResult(emptyText);
    }

    /**
     * Shows the empty-result view with this text; null hides it.
     */
    public void setEmptyResult(String emptyText) {
        if (mEmptyView == null) {
            return;
        }
        if (emptyText == null) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            if (mEmptyTextView != null) {
                mEmptyTextView.setText(emptyText);
            }
            View content = mEmptyView.findViewById(R.id.empty_view);
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Title of the host screen.
     */
    public void setTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title == null ? "" : title);
        }
    }

    public void setTitle(@StringRes int titleRes) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(titleRes);
        }
    }

    /**
     * Ids of the host toolbar buttons to hide while this page shows.
     */
    public List<Integer> shouldHideToolbarButtons() {
        return Collections.emptyList();
    }

    public boolean shouldHideAllToolbarButtons() {
        return false;
    }

    public boolean shouldHideOptionsMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
