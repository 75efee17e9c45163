/*
 * Lets the user write and post a comment to a discussion. A toolbar post button, enabled only
 * while the text field holds non-blank text, sends the trimmed text through CampusConfig. On
 * success the activity hands back the new comment's id, body, item position and the answers value
 * to its caller as a result. The answers and itemPosition fields come from the launching intent
 * or, after recreation, from the saved state through NativeBltPostCommentActivityAutoBundle. On a
 * failed post only the loading bar is hidden, and the typed text stays.
 */
package com.ixletix.android.campus.ui.native_blt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentResponseDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentResultDTO;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.ui.base.activity.AbstractLoadingActivity;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.Utils;
import com.yatatsu.autobundle.AutoBundleField;

public class NativeBltPostCommentActivity extends AbstractLoadingActivity implements View.OnClickListener {

    @Bind(R.id.editText)
    protected EditText mEditText;

    /**
     * Required at launch. Its value is sent with the post and returned as the parent-id extra.
     */
    @AutoBundleField
    protected String answers;
    @AutoBundleField
    protected int itemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_blt_post_comment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must come after setContentView so that the editText view exists when the binder looks it
        // up.
        ButterKnife.bind(this);
        // Saved state takes priority over the intent so the values survive recreation. Whichever
        // source is used must hold both keys, or bind throws.
        if (savedInstanceState != null) {
            NativeBltPostCommentActivityAutoBundle.bind(this, savedInstanceState);
        } else {
            NativeBltPostCommentActivityAutoBundle.bind(this, getIntent());
        }

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pack throws if answers is null, which bind allows when the key is present with a null
        // value.
        NativeBltPostCommentActivityAutoBundle.pack(this, outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the soft keyboard for the edit text 200 ms after each resume, as a task posted on
        // the view.
        mEditText.postDelayed(() -> Utils.showKeyboard(NativeBltPostCommentActivity.this, mEditText), 200);
    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_CANCELED);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_post:
                postComment();
                break;
        }
    }

    /**
     * Left empty: this screen has nothing to load when AbstractLoadingActivity calls it.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void setEmptyView(String emptyViewText) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        setNavigationIcon(R.drawable.icon_close_white);
        setTitleTextColor(Color.WHITE);
        setTitle(getString(R.string.native_blt_discussion_post_comment_title));
        addToolbarButton(R.drawable.icon_post_on_discussion, 0, R.id.toolbar_post, this);
        // The post button starts disabled, and the text watcher below is the only code here that
        // enables it.
        changeButtonEnabledState(R.id.toolbar_post, false);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after each edit on the trimmed text, so input of only spaces or
                // newlines keeps the button disabled.
                changeButtonEnabledState(R.id.toolbar_post, !mEditText.getText().toString().trim().isEmpty());
            }
        });

    }

    private void postComment() {
        final String text = mEditText.getText().toString().trim();
        // Blank text does nothing here, matching the disabled button.
        if (!text.isEmpty()) {
            showPopupLoadingBar();

            // The discussion, course, section and module ids come from the comment result stored
            // in the NativeBltHelper singleton, not from this activity's own fields.
            CommentResultDTO res = NativeBltHelper.getInstance().getCommentResult();
            CampusConfig.getInstance(this).postCommentForDiscussion(text, "", res.guidedDiscussionId,
                    res.courseId, res.sectionId, res.moduleId, answers, "", new HandledDataRequestCallback<CommentResponseDTO>() {
                        @Override
                        public void onSuccess(CommentResponseDTO responseDTO) {

                            // The result carries the trimmed text that was actually posted,
                            // together with the launch values itemPosition and answers.
                            setResult(RESULT_OK, new Intent().putExtra("POST_COMMENT_ID_EXTRA", responseDTO.commentId)
                                    .putExtra("POST_COMMENT_BODY_EXTRA", text)
                                    .putExtra("POST_COMMENT_ITEM_POSITION_EXTRA", itemPosition)
                                    .putExtra("POST_COMMENT_PARENT_ID_EXTRA", answers));
                            hideLoadingBar();
                            finish();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The activity stays open with the text intact, and no message is
                            // shown here.
                            hideLoadingBar();
                        }
                    });
        }
    }
}
