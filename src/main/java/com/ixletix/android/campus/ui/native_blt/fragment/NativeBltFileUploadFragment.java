/*
 * Shows a card that, once answers are submitted, lets the user download the file stored as the
 * card's first answer. onCreate reads the card position from the arguments. onViewCreated then
 * either shows the incompatible notice or reads the file id from the shared helper's answer data.
 * A tap builds the file's API url, reads the file name from a response header on a worker thread,
 * and on the UI thread hands url and name to the download handler. Whenever the card is visible
 * with a listener set, it enables the next button and reports itself completed.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.util.FileDownloadHandler;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.yatatsu.autobundle.AutoBundleField;

import java.net.HttpURLConnection;
import java.net.URL;

public class NativeBltFileUploadFragment extends NativeBltBaseFragment {

    @Bind(R.id.incompatible)
    protected TextView mIncompatibleTextView;
    @Bind(R.id.loading_screen)
    protected View mLoadingScreen;
    @Bind(R.id.get_file_button)
    protected Button mGetFileButton;

    @AutoBundleField
    protected int cardPosition;
    /**
     * Stays empty when no answer holds a file id, and then a tap on the button does nothing.
     */
    private String mFileId = "";

    @Override
    public void onCreate() {
        NativeBltFileUploadFragmentAutoBundle.bind(this, getArguments());
        // Reports completion at once if the card is already visible when created; a null listener
        // throws here, and the exception is only printed.
        if (getUserVisibleHint()) {
            try {
                mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
                mOnNativeBltListener.onCardCompleted(cardPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until the answers are submitted, the button is hidden and the notice shown instead, so
        // mFileId stays empty.
        if (!NativeBltHelper.getInstance().getAnswerWrapper().submitted) {
            mGetFileButton.setVisibility(View.GONE);
            mIncompatibleTextView.setVisibility(View.VISIBLE);
        } else {
            GuidedDiscussionAnswerDTO answerDto = NativeBltHelper.getInstance().getAnswersData().get(cardPosition);
            if (answerDto != null && answerDto.answers != null && answerDto.answers.size() > 0) {
                // Only the first answer's value is used as the file id.
                mFileId = answerDto.answers.get(0).value.asText();
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_file_upload;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mOnNativeBltListener != null) {
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            mOnNativeBltListener.onCardCompleted(cardPosition);
        }
    }

    @Override
    protected int getCardPosition() {
        return cardPosition;
    }

    @Override
    protected View getViewForFirstComment() {
        mGetFileButton.setVisibility(View.GONE);
        mIncompatibleTextView.setVisibility(View.GONE);
        return null;
    }

    @OnClick(R.id.get_file_button)
    protected void onGetFileClick() {
        if (!mFileId.isEmpty()) {
            CampusConfig config = CampusConfig.getInstance(mContext);
            String siteUrl = config.getSite();
            // The site value is joined directly, so it must end with a slash; for example, a site
            // of site/ and id 42 give site/api/files/42.
            String url = siteUrl + "api/files/" + mFileId;
            // The callback runs on the UI thread, and only when the name was read and the card is
            // still visible.
            getFileNameFromUrl(url, fileName -> {
                FileDownloadHandler fileDownloadHandler = new FileDownloadHandler(null, mContext, url, fileName);
                if (fileDownloadHandler.canResolveFileUrl()) {
                    fileDownloadHandler.load();
                }
            });
        }
    }

    // Reads the file name from the Content-Disposition header on a background thread
    private void getFileNameFromUrl(String url, OnGetFileNameListener listener) {
        // The loading screen replaces the button until the worker thread restores it, so a second
        // tap can't start during a request.
        mLoadingScreen.setVisibility(View.VISIBLE);
        mGetFileButton.setVisibility(View.GONE);
        new Thread(() -> {
            HttpURLConnection httpConn = null;
            try {
                URL aURL = new URL(url);
                httpConn = (HttpURLConnection) HttpInstrumentation.openConnection(aURL.openConnection());
                // The referrer header's name comes from a string resource.
                httpConn.addRequestProperty(mContext.getString(R.string.file_downloader_ref), NativeBltUtils.getReferrer(mContext));
                httpConn.connect();
                String data = httpConn.getHeaderField("Content-Disposition");
                // Takes the text after filename=" up to the last character, dropping the closing
                // quote; attachment; filename="a.pdf" yields a.pdf. A missing header leaves data
                // null, and the exception is caught below.
                String mFileName = data.substring(data.indexOf("filename=\"") + 10, data.length() - 1);
                // The name is dropped once the fragment is detached or no longer visible, so no
                // download starts for a card the user has left.
                if (listener != null && getActivity() != null && getUserVisibleHint()) {
                    getActivity().runOnUiThread(() -> listener.onHaveNewName(mFileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
            // Runs after both success and failure to bring the button back. It is skipped once the
            // card is detached or its view is gone.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (getView() != null) {
                        mLoadingScreen.setVisibility(View.GONE);
                        mGetFileButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Receives the file name parsed from the response header.
     */
    public interface OnGetFileNameListener {
        void onHaveNewName(String newName);
    }
}
