/*
 * Shows the final submit card. While the module is unsubmitted it offers a submit button, or a
 * save button when offline with an offline copy; once submitted it shows an intro fragment for the
 * same card instead. onCreate reads the submitted flag, the card and the shared answer wrapper
 * from the NativeBltHelper singleton, then checkSubmitted picks the visible layout and
 * setSubmitButtonText sets the button's label and enabled state. That refresh reruns when the view
 * is created, when the card becomes visible and on each connection-state event received while
 * resumed. Submitting online hands the module to the listener and finishes the activity; saving
 * offline persists the wrapper and schedules a reminder alarm.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.analytics.AnalyticsManager;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.Utils;
import com.yatatsu.autobundle.AutoBundleField;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

public class NativeBltSubmitFragment extends NativeBltBaseFragment {
    @Bind(R.id.scroll_submit)
    protected ScrollView mScrollSubmit;
    @Bind(R.id.layout_content)
    protected FrameLayout mLayoutContent;
    @Bind(R.id.submit_button)
    protected Button mSubmitButton;
    @Bind(R.id.subtitle)
    protected TextView mSubtitleTextView;
    protected boolean isSubmitted;
    protected GuidedDiscussionDTO mGuidedDiscussion;
    @AutoBundleField
    protected int cardPosition;
    private GuidedDiscussionAnswerWrapperDTO mAnswerWrapper;

    @Override
    public void onCreate() {
        NativeBltSubmitFragmentAutoBundle.bind(this, getArguments());
        // A snapshot of the wrapper's flag; onSubmitClick sets it directly after submitting.
        isSubmitted = NativeBltHelper.getInstance().getAnswerWrapper().submitted;
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mAnswerWrapper = NativeBltHelper.getInstance().getAnswerWrapper();
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_submit;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The intro child fragment is always added, but it stays hidden until isSubmitted is true.
        NativeBltIntroFragment fragment = NativeBltIntroFragmentAutoBundle.builder(cardPosition)
                .build();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.layout_content, fragment)
                .commit();

        checkSubmitted();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus rejects registering the same subscriber twice, so the check guards a resume
        // while still registered; unregistering in onPause limits events to the resumed state.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            checkSubmitted();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.submit_button)
    protected void onSubmitClick() {
        // Offline with an offline copy: mark the answers saved and persist them, log it, schedule
        // a reminder and refresh the button, which the saved flag now disables.
        if ((mOnNativeBltListener.getOfflineModule() != null) && (!Utils.isOnline(mContext))) {
            mAnswerWrapper.saved = true;
            mAnswerWrapper.save();

            AnalyticsManager.BLTSaved(mContext, NativeBltHelper.getInstance().getBltId());

            startNotification();

            setSubmitButtonText();
        } else {
            if (mOnNativeBltListener != null) {
                mOnNativeBltListener.onModuleSubmitted(cardPosition);

                // Set before the activity finishes so the layout flips to the intro content.
                isSubmitted = true;
                checkSubmitted();

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * EventBus 2 delivers events to public methods named onEvent; a connectivity change can switch
     * the button between save and submit.
     */
    public void onEvent(@NonNull ConnectionStateChangeEvent event) {
        checkSubmitted();
    }

    private void checkSubmitted() {
        // A null scroll view means the views are not bound yet, such as when the visibility hint
        // arrives before onViewCreated; nothing is updated then.
        if (mScrollSubmit != null) {
            mScrollSubmit.setVisibility(isSubmitted ? View.GONE : View.VISIBLE);
            mLayoutContent.setVisibility(isSubmitted ? View.VISIBLE : View.GONE);

            setSubmitButtonText();
        }
    }

    private void setSubmitButtonText() {
        if (mOnNativeBltListener == null) return;

        if ((mOnNativeBltListener.getOfflineModule() != null) && (!Utils.isOnline(mContext))) {
            mSubmitButton.setText(R.string.native_blt_save);
            mSubmitButton.setEnabled(!mAnswerWrapper.saved);

            mSubtitleTextView.setText(R.string.native_blt_submit_subtitle_offline);
        } else {
            mSubtitleTextView.setText(R.string.native_blt_submit_subtitle);
            mSubmitButton.setText(mAnswerWrapper.saved ? R.string.native_blt_submit : R.string.native_blt_lock_and_submit);

            List<GuidedDiscussionAnswerDTO> answers = NativeBltHelper.getInstance().getAnswersData();
            if (answers != null && !answers.isEmpty()) {
                // Stops before the last entry, so with 4 answers only indices 0 to 2 must be
                // completed. A null or empty list leaves the enabled state as it was.
                for (int i = 0; i < answers.size() - 1; i++) {
                    GuidedDiscussionAnswerDTO answer = answers.get(i);
                    if (!answer.completed) {
                        mSubmitButton.setEnabled(false);
                        return;
                    }
                }
                mSubmitButton.setEnabled(true);
            }
        }
    }

    private void startNotification() {
        if (mOnNativeBltListener != null) {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            String packageName = mContext.getPackageName();
            Intent notificationIntent = new Intent(packageName + ".action.DISPLAY_NOTIFICATION");
            notificationIntent.addCategory("android.intent.category.DEFAULT");
            notificationIntent.putExtra("COURSE_NAME_EXTRA", mOnNativeBltListener.getCourseName());
            // FLAG_UPDATE_CURRENT with the fixed request code 100 reuses one pending intent and
            // refreshes its course extra, so setting the alarm again replaces the earlier one.
            PendingIntent broadcast = PendingIntent.getBroadcast(mContext, 100, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar cal = Calendar.getInstance();
            // Fires one hour from now on wall-clock time, waking the device if needed.
            cal.add(Calendar.HOUR_OF_DAY, 1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        }
    }

}
