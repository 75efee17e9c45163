/*
 * Represents one gallery cell and turns taps and long presses into MediaFileSelectedEvent posts on
 * the default EventBus. The MediaFile is read from the image view's tag, so taps do nothing until
 * imageView carries a tag.
 */
package com.ixletix.android.campus.view.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.MediaFileSelectedEvent;

import de.greenrobot.event.EventBus;

public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    @Bind(R.id.image) public ImageView imageView;
    @Bind(R.id.play_video_button) public View playButton;
    @Bind(R.id.error_view) public View errorView;
    @Bind(R.id.image_container) public View imageContainer;

    public GalleryViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while errorView is VISIBLE, so a cell showing its error view cannot be
        // selected.
        if (imageView.getTag() != null && errorView.getVisibility() != View.VISIBLE){
            EventBus.getDefault().post(new MediaFileSelectedEvent((MediaFile) imageView.getTag()));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (imageView.getTag() != null && errorView.getVisibility() != View.VISIBLE){
            // The long-press event uses the constructor that takes true. Returning true consumes
            // the long press, so Android does not also deliver a click on release. Returning false
            // lets that click through.
            EventBus.getDefault().post(new MediaFileSelectedEvent(true, (MediaFile) imageView.getTag()));
            return true;
        }
        return false;
    }
}
