/*
 * Looks up each of the fifteen views of a discussion row by its id, casts it to the type of the
 * matching holder field, and stores it there. unbind sets the same fifteen fields back to null.
 * The holder's constructor in NativeBltDiscussionAdapter triggers bind through ButterKnife.bind,
 * so the fields are filled before the adapter reads them. After unbind the holder no longer keeps
 * any references to the row's views.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NativeBltDiscussionAdapter$ViewHolder$$ViewBinder<T extends NativeBltDiscussionAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local variable is reused for every lookup; it only carries the found view from the
        // find call to its cast.
        View view;
        view = finder.findRequiredView(source, R.id.top_layout, "field \'mTopLayout\'");
        // Fields are assigned straight into the target, so the holder's fields must not be private
        // for this class to reach them.
        target.mTopLayout = finder.castView(view, R.id.top_layout, "field \'mTopLayout\'");
        view = finder.findRequiredView(source, R.id.top_line, "field \'mTopLine\'");
        target.mTopLine = finder.castView(view, R.id.top_line, "field \'mTopLine\'");
        view = finder.findRequiredView(source, R.id.user_name, "field \'mUserNameText\'");
        target.mUserNameText = finder.castView(view, R.id.user_name, "field \'mUserNameText\'");
        view = finder.findRequiredView(source, R.id.body, "field \'mBodyText\'");
        target.mBodyText = finder.castView(view, R.id.body, "field \'mBodyText\'");
        view = finder.findRequiredView(source, R.id.video_layout, "field \'mVideoLayout\'");
        target.mVideoLayout = finder.castView(view, R.id.video_layout, "field \'mVideoLayout\'");
        view = finder.findRequiredView(source, R.id.video_view, "field \'mVideoView\'");
        target.mVideoView = finder.castView(view, R.id.video_view, "field \'mVideoView\'");
        view = finder.findRequiredView(source, R.id.avatar, "field \'mAvatar\'");
        target.mAvatar = finder.castView(view, R.id.avatar, "field \'mAvatar\'");
        view = finder.findRequiredView(source, R.id.image_recommend, "field \'mImageRecommend\'");
        target.mImageRecommend = finder.castView(view, R.id.image_recommend, "field \'mImageRecommend\'");
        view = finder.findRequiredView(source, R.id.recommend, "field \'mRecommendText\'");
        target.mRecommendText = finder.castView(view, R.id.recommend, "field \'mRecommendText\'");
        view = finder.findRequiredView(source, R.id.comment_layout, "field \'mCommentLayout\'");
        target.mCommentLayout = finder.castView(view, R.id.comment_layout, "field \'mCommentLayout\'");
        view = finder.findRequiredView(source, R.id.delete_layout, "field \'mDeleteLayout\'");
        target.mDeleteLayout = finder.castView(view, R.id.delete_layout, "field \'mDeleteLayout\'");
        view = finder.findRequiredView(source, R.id.content, "field \'mContentLayout\'");
        target.mContentLayout = finder.castView(view, R.id.content, "field \'mContentLayout\'");
        view = finder.findRequiredView(source, R.id.who_is, "field \'mWhoIsTextView\'");
        target.mWhoIsTextView = finder.castView(view, R.id.who_is, "field \'mWhoIsTextView\'");
        view = finder.findRequiredView(source, R.id.date, "field \'mDateTextView\'");
        target.mDateTextView = finder.castView(view, R.id.date, "field \'mDateTextView\'");
        view = finder.findRequiredView(source, R.id.profile, "field \'mProfileLayout\'");
        target.mProfileLayout = finder.castView(view, R.id.profile, "field \'mProfileLayout\'");
    }

    @Override
    public void unbind(T target) {
        target.mTopLayout = null;
        target.mTopLine = null;
        target.mUserNameText = null;
        target.mBodyText = null;
        target.mVideoLayout = null;
        target.mVideoView = null;
        target.mAvatar = null;
        target.mImageRecommend = null;
        target.mRecommendText = null;
        target.mCommentLayout = null;
        target.mDeleteLayout = null;
        target.mContentLayout = null;
        target.mWhoIsTextView = null;
        target.mDateTextView = null;
        target.mProfileLayout = null;
    }
}
