package com.ixletix.android.campus.ui.base.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Presenter base with empty lifecycle hooks; subclasses override the ones they need.
 */
public class BaseMvpPresenterImpl<V extends MvpView> extends MvpBasePresenter<V> implements BaseMvpPresenter<V> {

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }
}
