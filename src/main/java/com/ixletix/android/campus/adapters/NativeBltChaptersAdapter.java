/*
 * Lists titled slides as chapters. Each row shows the slide title and a formatted time, and
 * reports a click by its position to an optional listener. selectedChapterPosition marks the one
 * row whose title gets the selected color. setSelectedChapterPosition moves that mark and redraws
 * every row.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltSlideItem;
import com.ixletix.android.campus.util.DateUtils;

import java.util.List;

public class NativeBltChaptersAdapter extends RecyclerView.Adapter<NativeBltChaptersAdapter.ViewHolder> {

    private Context mContext;
    private List<NativeBltSlideItem> mSlidesWithTitles;
    private boolean isTimeWithHours;
    private OnNativeBltChapterClickListener mOnNativeBltChapterClickListener;
    /**
     * Starts at 0, so the first chapter is highlighted until the selection is set.
     */
    private int selectedChapterPosition = 0;

    public NativeBltChaptersAdapter(Context context,
                                    List<NativeBltSlideItem> data,
                                    boolean isTimeWithHours,
                                    OnNativeBltChapterClickListener onNativeBltChapterClickListener) {
        this.mContext = context;
        this.mSlidesWithTitles = data;
        this.isTimeWithHours = isTimeWithHours;
        this.mOnNativeBltChapterClickListener = onNativeBltChapterClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_native_blt_chapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        NativeBltSlideItem nativeBltSlideItem = mSlidesWithTitles.get(position);

        viewHolder.mTextChapter.setText(nativeBltSlideItem.title);
        // The slide time is multiplied by 1000 before formatting, so 75 is passed as 75000.
        // isTimeWithHours is handed through unchanged to choose the format.
        viewHolder.mTextTime.setText(
                DateUtils.getNativeBltTimeForPlayer(mContext, nativeBltSlideItem.time * 1000, isTimeWithHours)
        );
        // The click handler captures the position from this bind. Because the listener is checked
        // at click time, passing null disables clicks without any error.
        viewHolder.mLayoutMain.setOnClickListener(v -> {
            if (mOnNativeBltChapterClickListener != null) {
                mOnNativeBltChapterClickListener.onNativeBltChapterClick(position);
            }
        });

        // Both branches set a color because a recycled row would otherwise keep the previous
        // highlight.
        if (position == selectedChapterPosition) {
            viewHolder
                    .mTextChapter
                    .setTextColor(ContextCompat.getColor(mContext, R.color.native_blt_chapter_title_selected));
        } else {
            viewHolder
                    .mTextChapter
                    .setTextColor(ContextCompat.getColor(mContext, R.color.native_blt_chapter_title));
        }
    }

    @Override
    public int getItemCount() {
        return mSlidesWithTitles.size();
    }

    public void setSelectedChapterPosition(int position) {
        this.selectedChapterPosition = position;
        // A full refresh rebinds every row, so both the old and the new selected rows update their
        // colors.
        notifyDataSetChanged();
    }

    /**
     * The fields are package-private so the binder in the same package can assign them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.layout_main)
        RelativeLayout mLayoutMain;

        @Bind(R.id.chapter)
        TextView mTextChapter;

        @Bind(R.id.time)
        TextView mTextTime;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the adapter position of the tapped chapter row.
     */
    public interface OnNativeBltChapterClickListener {

        void onNativeBltChapterClick(int position);
    }
}
