package com.ixletix.android.campus.domain.misc;

import android.view.View;

/**
 * Click on a button inside an adapter row, reported with the item of that row.
 */
public interface AdapterButtonClick<T> {

    void onAdapterButtonClickListener(T item, View v);
}
