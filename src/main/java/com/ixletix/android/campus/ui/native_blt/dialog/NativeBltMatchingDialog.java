/*
 * Builds a MaterialDialog that shows a list of strings from which the user picks one. The
 * constructor inflates the layout, binds its views and button handlers, attaches a MatchingAdapter
 * to the list and builds the dialog, so every setter works before or after show. The adapter owns
 * the selected name: tapping a row stores that row's text and redraws every row. The positive
 * button passes a non-empty selection to the listener and then dismisses, while the negative
 * button only dismisses.
 */
package com.ixletix.android.campus.ui.native_blt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.CustomTextView;

import org.jsoup.Jsoup;

public class NativeBltMatchingDialog {

    /**
     * This simple class name is passed to CustomLinearLayoutManager as its second argument.
     */
    private static final String TAG = NativeBltMatchingDialog.class.getSimpleName();

    @Bind(R.id.title)
    protected CustomTextView mTitleText;

    @Bind(R.id.sub_title)
    protected CustomTextView mSubTitleText;

    @Bind(R.id.matching_recycler)
    protected RecyclerView mMatchingRecycler;

    private Context mContext;
    private Dialog mDialog;
    private OnMatchingSelectListener mOnMatchingSelectListener;
    private MatchingAdapter mMatchingAdapter;

    /**
     * Create Native Blt Matching Dialog
     *
     * @see #setData(String[])
     *
     * @param context
     * @param stringArray items to display
     */
    public NativeBltMatchingDialog(Context context, String[] stringArray) {

        mContext = context;
        // create view
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_native_blt_matching, null, false);
        // This must come before the recycler is used, because mMatchingRecycler stays null until
        // it runs. It also attaches onNegativeClick and onPositiveClick to the buttons.
        ButterKnife.bind(this, dialogView);

        mMatchingRecycler.setLayoutManager(new CustomLinearLayoutManager(context, TAG));
        mMatchingAdapter = new MatchingAdapter(context, stringArray);
        mMatchingRecycler.setAdapter(mMatchingAdapter);

        // create dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // The false argument keeps the view out of a wrapping scroll view, so the RecyclerView
        // scrolls the list itself.
        builder.customView(dialogView, false);

        mDialog = builder.build();

    }

    // bind negative button click event
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @OnClick(R.id.negative_button)
    protected void onNegativeClick() {

        mDialog.dismiss();

    }

    // bind positive button click event
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @OnClick(R.id.positive_button)
    protected void onPositiveClick() {

        // The listener is called only when one is set and the adapter's name is non-empty. The
        // initial "" therefore closes the dialog without a callback until a row is tapped or a
        // name is set.
        if (mOnMatchingSelectListener != null && !TextUtils.isEmpty(mMatchingAdapter.getSelectedItemName()))
            mOnMatchingSelectListener.onMatchingSelected(mMatchingAdapter.getSelectedItemName());

        mDialog.dismiss();

    }

    // add a listener to listen on matching selected
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setOnMatchingSelectListener(OnMatchingSelectListener onMatchingSelectListener) {

        mOnMatchingSelectListener = onMatchingSelectListener;

    }

    // show the dialog
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void show() {

        mDialog.show();

    }

    // Setter
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setTitle(String title) {

        // The title goes through Utils as spanned text, while the subtitle below is set as plain
        // text. A stored lesson's question is a whole page (head and styles first, see
        // OfflineContentDownloader.parseBlt), so only its body is shown.
        Utils.setSpannedTextToTextView(mContext, title == null ? null : Jsoup.parse(title).body().html(), mTitleText);

    }

    public void setSubTitle(String subTitle) {

        // Unlike the title, the subtitle is set as plain text, with no HTML parsing or spans.
        mSubTitleText.setText(subTitle);

    }

    /**
     * Rows are matched against this name without regard to case. For example, "apple" highlights
     * an item "Apple", yet onPositiveClick still reports "apple" until a row is tapped.
     */
    public void setSelectedItemName(String name) {

        mMatchingAdapter.setSelectedItemName(name);

    }

    /**
     * Sets the items to display in the list
     * @param data {@link String} array of items to display
     */
    public void setData(String[] data) {

        // Only the array is replaced. The selected name is kept, so a row in the new data with
        // equal text (ignoring case) is highlighted again.
        mMatchingAdapter.setData(data);

    }

    // Inner Class
    //**********************************************************************************************************//
    class MatchingAdapter extends RecyclerView.Adapter<MatchingAdapter.ViewHolder> {

        private Context mContext;
        /**
         * The array is stored as passed, and getItemCount and the row lookups read it directly.
         */
        private String[] mData;
        /**
         * Starting empty means no row is highlighted and the positive button reports nothing.
         */
        private String mSelectedItemName = "";

        public MatchingAdapter(Context context, String[] data) {

            mContext = context;
            mData = data;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_blt_matching, parent, false);
            return new ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // A row is selected when its text equals the stored name, ignoring case. Each row
            // shows exactly one of the two text views, and both get the item text, so the layout
            // alone decides how selection looks.
            if (mSelectedItemName.equalsIgnoreCase(mData[position])) {

                holder.mSelectText.setVisibility(View.VISIBLE);
                holder.mDeselectText.setVisibility(View.GONE);
                holder.mSelectText.setText(mData[position]);

            } else {

                holder.mSelectText.setVisibility(View.GONE);
                holder.mDeselectText.setVisibility(View.VISIBLE);
                holder.mDeselectText.setText(mData[position]);

            }

            // A new listener is attached on every bind and captures this row's position. A tap
            // stores that row's text and rebinds all rows, which clears the highlight from the row
            // selected before.
            holder.mLayoutClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSelectedItemName = mData[position];
                    notifyDataSetChanged();

                }
            });

            // Only the first row gets top padding and only the last gets bottom padding. With 5
            // items, row 0 is padded on top, row 4 at the bottom and rows 1 to 3 not at all. With
            // a single item, only the top padding applies, since position 0 is checked first. The
            // final else resets recycled holders.
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.native_blt_matching_dialog_item_padding);

            if (position == 0)
                holder.mLayoutClick.setPadding(0, padding, 0, 0);
            else if (position == mData.length - 1)
                holder.mLayoutClick.setPadding(0, 0, 0, padding);
            else
                holder.mLayoutClick.setPadding(0, 0, 0, 0);

        }

        @Override
        public int getItemCount() {

            return mData.length;

        }

        // Getter and Setter
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        void setData(String[] data) {

            // The full refresh rebinds every row against the new array.
            mData = data;
            notifyDataSetChanged();

        }

        String getSelectedItemName() {

            return mSelectedItemName;

        }

        void setSelectedItemName(String selectedItemName) {

            // The full refresh is needed because both the old and the new selected rows must
            // change their look.
            mSelectedItemName = selectedItemName;
            notifyDataSetChanged();

        }

        // Inner Class
        //**************************************************************************************************************//
        public class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.layout_click)
            LinearLayout mLayoutClick;

            @Bind(R.id.deselect)
            CustomTextView mDeselectText;

            @Bind(R.id.select)
            CustomTextView mSelectText;

            public ViewHolder(View itemView) {

                super(itemView);
                // This fills the holder's three fields through the generated binder, before
                // onBindViewHolder uses them.
                ButterKnife.bind(this, itemView);

            }

        }

    }

    // Callback Methods
    //**********************************************************************************************************//
    public interface OnMatchingSelectListener {

        /**
         * This receives the adapter's stored name: the tapped row's text, or the value last given
         * to setSelectedItemName if no row was tapped after it.
         */
        void onMatchingSelected(String selectedItemName);

    }

}
