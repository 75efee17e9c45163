/*
 * Loads the user's notification settings from CampusConfig and shows them as a list of rows. Each
 * row has in-app, email and push checkboxes, and three global "all" checkboxes sit above the list.
 * Any checkbox change edits the shared NotificationsSettings object in place and sends the whole
 * object back to the server. The global checkboxes and the rows are then redrawn from that object.
 * Checkboxes accept input only while the device is online. Connection-change events re-run the
 * redraw so that the enabled state follows connectivity.
 */
package com.ixletix.android.campus.navigation.activity.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.notifications.NotificationsSettings;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is the change listener for the three global checkboxes; row checkboxes use
 * the adapter as their listener.
 */
public class NotificationsSettingsActivity extends AbstractToolsActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = NotificationsSettingsActivity.class.getName();

    /**
     * Maps a server property type to a local string resource. Types not in the map keep the title
     * sent by the server.
     */
    private static final Map<String, Integer> PROPERTY_TYPE_MAP = new HashMap<>();

    static {
        PROPERTY_TYPE_MAP.put("request-contact", R.string.notifications_settings_category_request_contact);
        PROPERTY_TYPE_MAP.put("confirm-contact", R.string.notifications_settings_category_confirm_contact);
        PROPERTY_TYPE_MAP.put("post-comment-mywall", R.string.notifications_settings_category_post_comment_my_wall);
        PROPERTY_TYPE_MAP.put("comments-mypost", R.string.notifications_settings_category_comments_my_post);
        PROPERTY_TYPE_MAP.put("joins-group", R.string.notifications_settings_category_joins_group);
        PROPERTY_TYPE_MAP.put("invitation-join-group", R.string.notifications_settings_category_invitation_join_group);
        PROPERTY_TYPE_MAP.put("assignment-due-fivedays", R.string.notifications_settings_category_assignment_due_five_days);
        PROPERTY_TYPE_MAP.put("livesession-in-twodays", R.string.notifications_settings_category_live_session_in_two_days);
        PROPERTY_TYPE_MAP.put("assignment-graded", R.string.notifications_settings_category_assignment_graded);
        PROPERTY_TYPE_MAP.put("sticky-notes", R.string.notifications_settings_category_sticky_notes);
        PROPERTY_TYPE_MAP.put("course-posts", R.string.notifications_settings_category_course_posts);
        PROPERTY_TYPE_MAP.put("assignment-pastdue", R.string.notifications_settings_category_assignment_past_due);
        PROPERTY_TYPE_MAP.put("myteacher-posts", R.string.notifications_settings_category_my_teacher_posts);
        PROPERTY_TYPE_MAP.put("assignment-submitted", R.string.notifications_settings_category_assignment_submitted);
        PROPERTY_TYPE_MAP.put("recording-available", R.string.notifications_settings_category_recording_available);
        PROPERTY_TYPE_MAP.put("post-comment-my-academic-group-wall", R.string.notifications_settings_category_post_comment_my_academic_group_wall);
        PROPERTY_TYPE_MAP.put("receive-survey", R.string.notifications_settings_category_receive_survey);
        PROPERTY_TYPE_MAP.put("commons-published", R.string.notifications_settings_category_commons_published);
    }

    @Bind(R.id.in_app_all)
    protected CheckBox mInAppGlobalCheckBox;

    @Bind(R.id.push_all)
    protected CheckBox mPushGlobalCheckBox;

    @Bind(R.id.email_all)
    protected CheckBox mEmailGlobalCheckBox;

    @Bind(R.id.list)
    protected ListView mListView;

    /**
     * Stays null until the first successful load. Every handler checks it before editing or
     * showing anything.
     */
    private NotificationsSettings mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_settings);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Shows the up arrow and the title. The title view at R.id.title is then turned white.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            ((TextView) findViewById(R.id.title)).setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume, not once in onCreate.
        setTitle(R.string.notifications_settings_title);
    }

    //-------------------------------------------------------------------
    //
    // Private
    //
    //-------------------------------------------------------------------

    private String getPropertyTitle(NotificationsSettings.Property property) {
        // For example, a property of type "sticky-notes" is shown with the sticky-notes string
        // resource. An unknown type such as "x" shows property.getTitle().
        return PROPERTY_TYPE_MAP.containsKey(property.getType()) ?
                getString(PROPERTY_TYPE_MAP.get(property.getType())) : property.getTitle();
    }

    @Override
    protected void loadData() {
        // The loading state stays on until setData runs on success. The failure path does not turn
        // it off.
        setLoading(true);
        CampusConfig.getInstance(this).getNotificationsSettings(
                new ActivityHandledDataRequestCallback<BaseResponse<NotificationsSettings>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<NotificationsSettings> result) {
                        // Only the first element of the response body is used as the settings
                        // object.
                        mSettings = result.body[0];
                        setData();
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        // On failure mSettings keeps its earlier value, which is null on a first
                        // load. So only the checkboxes' enabled state is refreshed.
                        updateButtonsState();
                    }
                });
    }

    @Override
    public void setEmptyView(String noDataText) {
        // no empty view
    }

    private void setData() {
        // Loading ends and the global boxes are synced before the list appears, so
        // onCheckedChanged passes its adapter check only once rows exist.
        setLoading(false);
        updateButtonsState();

        if (mSettings != null) {
            // The adapter wraps the list returned by getProperties, so a row toggle edits a
            // property that mSettings still refers to.
            mListView.setAdapter(new NotificationsSettingsAdapter(this, mSettings.getProperties()));
        }
    }

    private void updateButtonsState() {
        // Listeners are removed before setChecked. Otherwise syncing a box would fire
        // onCheckedChanged, which calls updateSettings, which calls this method again, and one
        // more request would be sent on each pass.
        mInAppGlobalCheckBox.setOnCheckedChangeListener(null);
        mPushGlobalCheckBox.setOnCheckedChangeListener(null);
        mEmailGlobalCheckBox.setOnCheckedChangeListener(null);

        // With no settings loaded, the boxes keep their current checked state and only the enabled
        // state changes.
        if(mSettings != null) {
            mInAppGlobalCheckBox.setChecked(mSettings.isAllOnline());
            mPushGlobalCheckBox.setChecked(mSettings.isAllPush());
            mEmailGlobalCheckBox.setChecked(mSettings.isAllEmail());
        }

        // Offline, the listeners stay detached and the boxes are disabled, so a toggle cannot
        // change mSettings.
        if (Utils.isOnline(this)) {
            mInAppGlobalCheckBox.setOnCheckedChangeListener(this);
            mPushGlobalCheckBox.setOnCheckedChangeListener(this);
            mEmailGlobalCheckBox.setOnCheckedChangeListener(this);

            mInAppGlobalCheckBox.setEnabled(true);
            mPushGlobalCheckBox.setEnabled(true);
            mEmailGlobalCheckBox.setEnabled(true);
        } else {
            mInAppGlobalCheckBox.setEnabled(false);
            mPushGlobalCheckBox.setEnabled(false);
            mEmailGlobalCheckBox.setEnabled(false);
        }
    }

    private void updateSettings() {
        // The whole settings object is sent, even when only one flag changed. Both callbacks
        // ignore the outcome, so the screen keeps the local state either way.
        CampusConfig.getInstance(this).setNotificationsSettings(
                mSettings,
                new ActivityHandledDataRequestCallback<BaseResponse<Void>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<Void> result) {
                        // nothing to be done
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        // nothing to be done
                    }
                });
        // This runs as soon as setNotificationsSettings returns, not from a callback. The global
        // boxes then show what the in-memory object reports after the edit.
        updateButtonsState(); // update buttons state as for "all" checkbox
    }

    //-------------------------------------------------------------------
    //
    // Checkboxes
    //
    //-------------------------------------------------------------------

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A toggle is ignored before data and list rows exist, or while offline. In that case the
        // box shows the new state, but mSettings keeps the old one until the next sync.
        if (buttonView == null || mSettings == null || mListView.getAdapter() == null || !Utils.isOnline(this)) {
            return;
        }

        // global checkbox clicked
        if (buttonView.getId() == R.id.in_app_all) {
            // Only the setter on mSettings is called here. The list is redrawn next so that each
            // row reads its flags from the properties again.
            mSettings.setAllOnline(isChecked);
        } else if (buttonView.getId() == R.id.push_all) {
            mSettings.setAllPush(isChecked);
        } else if (buttonView.getId() == R.id.email_all) {
            mSettings.setAllEmail(isChecked);
        }

        ((ArrayAdapter) mListView.getAdapter()).notifyDataSetChanged();
        // The change is sent to the server, and the global boxes are re-synced afterwards.
        updateSettings();
    }

    @Override
    public void onEvent(@NonNull ConnectionStateChangeEvent event) {
        // A connection change redraws the rows and the global boxes, so that their listeners and
        // enabled state match the new connectivity.
        super.onEvent(event);

        // Views are not touched once the activity is closing.
        if (isFinishing()) {
            return;
        }

        if (mListView != null && mListView.getAdapter() != null) {
            ((ArrayAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
        updateButtonsState();
    }

    /**
     * The adapter is also the listener for every row checkbox; each box's tag tells it which
     * property to change.
     */
    private class NotificationsSettingsAdapter extends ArrayAdapter<NotificationsSettings.Property> implements CompoundButton.OnCheckedChangeListener {
        public NotificationsSettingsAdapter(Context context, List<NotificationsSettings.Property> properties) {
            // Resource 0 is passed because getView inflates its own layout and never uses
            // ArrayAdapter's default view.
            super(context, 0, properties);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every field below is set again because the view may still
            // hold another property's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notifications_settings_list, parent, false);
            }

            // initialize and set up view with correct data
            final NotificationsSettings.Property property = getItem(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(getPropertyTitle(property));
            CheckBox inAppCheckBox = (CheckBox) convertView.findViewById(R.id.in_app);
            CheckBox emailCheckBox = (CheckBox) convertView.findViewById(R.id.email);
            CheckBox pushCheckBox = (CheckBox) convertView.findViewById(R.id.push);

            inAppCheckBox.setOnCheckedChangeListener(null); // first remove any listener as it can be set below
            emailCheckBox.setOnCheckedChangeListener(null);
            pushCheckBox.setOnCheckedChangeListener(null);

            // The checks are set while no listener is attached, so reusing a row does not send
            // another property's old values.
            inAppCheckBox.setChecked(property.isOnline());
            emailCheckBox.setChecked(property.isEmail());
            pushCheckBox.setChecked(property.isPush());

            inAppCheckBox.setTag(property); // set property as tag so it can be retrieved in listener
            emailCheckBox.setTag(property);
            pushCheckBox.setTag(property);
            // Offline rows are disabled and have no listener. Each connection event rebinds them
            // through notifyDataSetChanged.
            if (Utils.isOnline(getContext())) {
                //set checkboxes listener
                inAppCheckBox.setOnCheckedChangeListener(this);
                emailCheckBox.setOnCheckedChangeListener(this);
                pushCheckBox.setOnCheckedChangeListener(this);

                inAppCheckBox.setEnabled(true);
                emailCheckBox.setEnabled(true);
                pushCheckBox.setEnabled(true);
            } else {
                inAppCheckBox.setOnCheckedChangeListener(null);
                emailCheckBox.setOnCheckedChangeListener(null);
                pushCheckBox.setOnCheckedChangeListener(null);

                inAppCheckBox.setEnabled(false);
                emailCheckBox.setEnabled(false);
                pushCheckBox.setEnabled(false);

            }
            return convertView;
        }

        /**
         * CheckBox listener common for all checkboxes of the list items
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A box without a Property tag is ignored; getView sets that tag before it attaches
            // this listener.
            if (buttonView.getTag() == null || !(buttonView.getTag() instanceof NotificationsSettings.Property)) {
                return;
            }

            // retrieve property from tag
            NotificationsSettings.Property property = (NotificationsSettings.Property) buttonView.getTag();

            // The box id picks which channel of the tagged property to change. An unknown id
            // changes nothing, yet updateSettings still sends the settings.
            if (buttonView.getId() == R.id.in_app) {
                property.setOnline(isChecked);
            } else if (buttonView.getId() == R.id.email) {
                property.setEmail(isChecked);
            } else if (buttonView.getId() == R.id.push) {
                property.setPush(isChecked);
            }
            // Each single row toggle sends the full settings and then re-syncs the global "all"
            // boxes.
            updateSettings();
        }
    }
}
