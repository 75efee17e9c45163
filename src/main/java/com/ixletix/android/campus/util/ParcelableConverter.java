package com.ixletix.android.campus.util;

import android.os.Parcelable;

import com.yatatsu.autobundle.AutoBundleConverter;

import org.parceler.Parcels;

/**
 * AutoBundle converter for fields whose type is not Parcelable itself: a Parceler-annotated
 * object, or a List of them, travels in the Bundle wrapped by Parcels. A null value stays null.
 */
public class ParcelableConverter<T> implements AutoBundleConverter<T, Parcelable> {

    @Override
    public Parcelable convert(T o) {
        return Parcels.wrap(o);
    }

    @Override
    public T original(Parcelable o) {
        return Parcels.<T>unwrap(o);
    }
}
