/*
 * Adds lifecycle callbacks to the Mosby presenter contract, so a screen can forward its onCreate
 * through onStop events.
 */
package com.ixletix.android.campus.ui.base.presenter;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface BaseMvpPresenter<V extends MvpView> extends MvpPresenter<V> {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
