package com.ixletix.android.campus.adapters.gallery;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.util.ImageLoaderHelper;
import com.ixletix.android.campus.view.gallery.GalleryViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Grid cells of the device gallery. Each cell shows a thumbnail (for a video, a frame of it, which
 * the image loader makes from the file) with a play mark for videos; a file that cannot be read
 * shows the error view and cannot be picked. The image view carries the cell's MediaFile as tag
 * for GalleryViewHolder.
 */
public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryViewHolder> {

    /**
     * Thumbnails are kept in memory only: the files are local already.
     */
    private static final DisplayImageOptions THUMBNAIL_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private final List<MediaFile> mMediaFiles;

    public GalleryGridAdapter(List<MediaFile> mediaFiles) {
        mMediaFiles = mediaFiles;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, int position) {
        MediaFile mediaFile = mMediaFiles.get(position);

        holder.imageView.setTag(mediaFile);
        holder.errorView.setVisibility(View.GONE);
        holder.playButton.setVisibility(mediaFile.getType() == MediaFile.Type.VIDEO ? View.VISIBLE : View.GONE);

        ImageLoaderHelper.getImageLoader(holder.imageView.getContext()).displayImage(
                getImageUri(mediaFile), holder.imageView, THUMBNAIL_OPTIONS, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The holder may show another file by now.
                        if (view.getTag() instanceof MediaFile
                                && imageUri.equals(getImageUri((MediaFile) view.getTag()))) {
                            holder.errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mMediaFiles != null ? mMediaFiles.size() : 0;
    }

    /**
     * Images come as file:// uris, videos as plain paths.
     */
    private static String getImageUri(MediaFile mediaFile) {
        String uri = mediaFile.getUri() != null ? mediaFile.getUri() : "";
        return uri.startsWith("/") ? "file://" + uri : uri;
    }
}
