/*
 * RecyclerView row holder for an empty-list placeholder. It binds the text and container views
 * from the item view, makes the container visible and exposes the text view for callers to fill.
 */
package com.ixletix.android.campus.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.empty_view_text)
    public TextView textView;

    @Bind(R.id.empty_view)
    protected View containerView;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        containerView.setVisibility(View.VISIBLE);
    }

}
