package com.ixletix.android.campus.ui.native_blt.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.R;

/**
 * Chooser shown when the user comments on a discussion answer: a text comment, or a video
 * comment taken from the portfolio, the gallery or the camera. The choice goes to the parent
 * fragment (or, failing that, the activity) through {@link OnPostCommentListener}, together with
 * the answer id and list position the dialog was created for.
 */
public class PostCommentDialogFragment extends DialogFragment {

    public static final String TAG = PostCommentDialogFragment.class.getSimpleName();

    private static final String ARG_ANSWER_ID = "answerId";
    private static final String ARG_ITEM_POSITION = "itemPosition";
    private static final String ARG_CAN_UPLOAD_VIDEO = "canUploadVideo";

    /**
     * Receives the option picked in the dialog.
     */
    public interface OnPostCommentListener {
        void onWriteComment(String answerId, int itemPosition);

        void onPortfolioVideoComment(String answerId, int itemPosition);

        void onGalleryVideoComment(String answerId, int itemPosition);

        void onRecordVideoComment(String answerId, int itemPosition);
    }

    /**
     * @param answerId       id of the answer the comment belongs to
     * @param itemPosition   list position after which the new comment is shown
     * @param canUploadVideo false hides the gallery and camera options
     */
    public static PostCommentDialogFragment newInstance(String answerId, int itemPosition, boolean canUploadVideo) {
        Bundle args = new Bundle();
        args.putString(ARG_ANSWER_ID, answerId);
        args.putInt(ARG_ITEM_POSITION, itemPosition);
        args.putBoolean(ARG_CAN_UPLOAD_VIDEO, canUploadVideo);

        PostCommentDialogFragment fragment = new PostCommentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_native_blt_post_comment, null, false);

        view.findViewById(R.id.post_comment_text)
                .setOnClickListener(PostCommentDialogFragmentClickListener1.newListener(this));
        view.findViewById(R.id.post_comment_portfolio)
                .setOnClickListener(PostCommentDialogFragmentClickListener2.newListener(this));

        View galleryView = view.findViewById(R.id.post_comment_gallery);
        View recordView = view.findViewById(R.id.post_comment_record);
        galleryView.setOnClickListener(PostCommentDialogFragmentClickListener3.newListener(this));
        recordView.setOnClickListener(PostCommentDialogFragmentClickListener4.newListener(this));

        if (!canUploadVideo()) {
            galleryView.setVisibility(View.GONE);
            recordView.setVisibility(View.GONE);
        }

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.native_blt_discussion_post_comment_dialog_title)
                .customView(view, true)
                .negativeText(R.string.cancel)
                .build();
    }

    /**
     * Text comment.
     */
    void onWriteCommentClick(View view) {
        OnPostCommentListener listener = getListener();
        dismiss();
        if (listener != null) {
            listener.onWriteComment(getAnswerId(), getItemPosition());
        }
    }

    /**
     * Video comment from the portfolio.
     */
    void onPortfolioVideoCommentClick(View view) {
        OnPostCommentListener listener = getListener();
        dismiss();
        if (listener != null) {
            listener.onPortfolioVideoComment(getAnswerId(), getItemPosition());
        }
    }

    /**
     * Video comment picked from the gallery.
     */
    void onGalleryVideoCommentClick(View view) {
        OnPostCommentListener listener = getListener();
        dismiss();
        if (listener != null) {
            listener.onGalleryVideoComment(getAnswerId(), getItemPosition());
        }
    }

    /**
     * Video comment recorded with the camera.
     */
    void onRecordVideoCommentClick(View view) {
        OnPostCommentListener listener = getListener();
        dismiss();
        if (listener != null) {
            listener.onRecordVideoComment(getAnswerId(), getItemPosition());
        }
    }

    private OnPostCommentListener getListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof OnPostCommentListener) {
            return (OnPostCommentListener) parent;
        }
        if (getActivity() instanceof OnPostCommentListener) {
            return (OnPostCommentListener) getActivity();
        }
        return null;
    }

    private String getAnswerId() {
        return getArguments() == null ? "" : getArguments().getString(ARG_ANSWER_ID, "");
    }

    private int getItemPosition() {
        return getArguments() == null ? -1 : getArguments().getInt(ARG_ITEM_POSITION, -1);
    }

    private boolean canUploadVideo() {
        return getArguments() != null && getArguments().getBoolean(ARG_CAN_UPLOAD_VIDEO, true);
    }
}
