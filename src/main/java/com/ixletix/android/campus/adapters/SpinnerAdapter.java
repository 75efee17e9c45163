/*
 * Binds a string array to spinner rows, with one layout for the closed spinner and another for the
 * drop-down list. Both getView and getDropDownView go through createView, which reuses a recycled
 * row only when its tag holds the wanted layout id, inflates a new row otherwise, and then writes
 * the item string into the row's text view. The drop-down layout is the simple drop-down item when
 * the closed layout is the simple spinner item, otherwise the same layout, and it follows later
 * setDropDownViewResource calls.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * String adapter for spinners. The item layouts are either a TextView themselves or hold one with
 * the id android.R.id.text1.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    private final LayoutInflater mInflater;
    private final int mResource;
    /**
     * Not final because setDropDownViewResource replaces it after construction.
     */
    private int mDropDownResource;

    public SpinnerAdapter(@NonNull Context context, @NonNull String[] items) {
        this(context, android.R.layout.simple_spinner_item, items);
    }

    public SpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull String[] items) {
        super(context, resource, items);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        // For example, simple_spinner_item gives simple_spinner_dropdown_item for the list, while
        // a custom layout is used for both the closed spinner and the list.
        mDropDownResource = resource == android.R.layout.simple_spinner_item
                ? android.R.layout.simple_spinner_dropdown_item : resource;
    }

    @Override
    public void setDropDownViewResource(@LayoutRes int resource) {
        // The super call keeps ArrayAdapter's own setting in step, but getDropDownView builds its
        // rows from mDropDownResource only.
        super.setDropDownViewResource(resource);
        mDropDownResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return createView(position, convertView, parent, mResource);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return createView(position, convertView, parent, mDropDownResource);
    }

    private View createView(int position, View convertView, ViewGroup parent, int resource) {
        // A recycled view may come from the other layout, so it is tagged with its layout.
        View view = convertView;
        // A null tag or a tag that is not an Integer also fails this check, so views not made here
        // are never reused.
        if (view == null || !Integer.valueOf(resource).equals(view.getTag())) {
            view = mInflater.inflate(resource, parent, false);
            view.setTag(resource);
        }
        // If the row is not a TextView and has no text1 child, textView is null and the row is
        // returned without text.
        TextView textView = view instanceof TextView
                ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(getItem(position));
        }
        return view;
    }
}
