/*
 * Contract for Mosby views that also report their loading state and expose the Android Context
 * they run in.
 */
package com.ixletix.android.campus.ui.base.view;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.ixletix.android.campus.domain.misc.LoadingInterface;

public interface BaseMvpView extends MvpView, LoadingInterface {

    Context getContext();
}
