/*
 * Lets the user search groups of the type given in the arguments, with every edit of the search
 * field starting a new request. Results replace the list in the recycler view, and an empty list
 * or an EmptyResultException shows a no-results message. Only the latest query's response is
 * shown: pending requests under a fixed tag are cancelled before each new one, and a response is
 * dropped if the field text changed after it was sent. While offline, an overlay covers the field
 * and the field is disabled. A group selected over the event bus opens its details screen on the
 * back stack.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.group.GroupSearchListAdapter;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.event.GroupSelectedEvent;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.error.EmptyResultException;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupSearchFragment extends BaseFragment implements TextWatcher {

    public final static String TAG = GroupSearchFragment.class.getName();

    /**
     * Shorter queries are sent as an empty string, so one or two typed characters load the same
     * results as an empty field.
     */
    private final static int MIN_SEARCH_QUERY_LENGTH = 3;
    /**
     * Argument key for the group type. onResume chooses the title from this value.
     */
    public static final String BUNDLE_KEY_TYPE = "type";

    @Bind(R.id.disabled_popover)
    protected View mDisabledPopOverView;
    @Bind(R.id.search_field)
    protected EditText mSearchFieldView;
    @Bind(R.id.search_icon)
    protected ImageView mSearchIconView;
    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    /**
     * Clearing the text fires the TextWatcher callbacks, which reload the list. An already empty
     * field is left alone, so no extra request is made.
     */
    @OnClick(R.id.search_icon)
    protected void onSearchClicked() {
        if (mSearchFieldView.getText().length() > 0) {
            mSearchFieldView.setText("");
        }
    }

    /**
     * Sent to getGroups as the group type, and stays null when the fragment has no arguments.
     */
    private String mType;

    private boolean mFinishedLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(BUNDLE_KEY_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come first because every step below uses the bound fields.
        ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), TAG));
        mSearchFieldView.addTextChangedListener(GroupSearchFragment.this);
        mSearchIconView.setImageResource(R.drawable.search_icon);
        // Match the disabled overlay's height to the search field container once it is laid out
        ((View) mSearchFieldView.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On API 16 and later the listener removes itself, so the height is copied only
                // once. On older versions it stays attached and copies the height on every layout
                // pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((View) mSearchFieldView.getParent()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The overlay's parent, not the overlay itself, takes the container's height. For
                // example, a 48 px tall field container gives the overlay parent a height of 48
                // px.
                int parentHeight = ((View) mSearchFieldView.getParent()).getHeight();
                final View parent = (View) mDisabledPopOverView.getParent();
                final ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                layoutParams.height = parentHeight;
                parent.setLayoutParams(layoutParams);
            }
        });

        Answers.getInstance().logCustom(new CustomEvent("ui.groups-search-controller"));
        // The first load runs with an empty field, so results appear before anything is typed.
        loadData(savedInstanceState);
    }

    @Override
    public boolean shouldHideAllToolbarButtons() {
        return true;
    }

    @Override
    public boolean shouldHideOptionsMenu() {
        return true;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // The query is captured here so the callback can check whether the field still holds it
        // when the response arrives.
        final String query = mSearchFieldView.getText().toString();

        // The loading indicator is shown only before the first result. Later searches keep the
        // current list on screen while the new request runs.
        if (mRecyclerView.getAdapter() == null) {
            setLoading(true);
        }

        CampusConfig.getInstance(getActivity()).getRequestQueue().cancelAll("twotor_social_get_groups");
        // The query is sent only if it has at least MIN_SEARCH_QUERY_LENGTH characters.
        CampusConfig.getInstance(getActivity()).getGroups(
                mType, query.length() >= MIN_SEARCH_QUERY_LENGTH ? query : "", "4",
                new FragmentHandledDataRequestCallback<BaseResponse<GroupDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<GroupDTO> result) {
                        // If the user types "mat" and then "math", a late "mat" response no longer
                        // matches the field text and is discarded.
                        if (mSearchFieldView.getText().toString().equals(query)) {
                            setData(result);
                        }
                    }

                    @Override
                    public void onHandledException(Exception exception) {
                        // Any failure stops the loading indicator. Only an EmptyResultException
                        // clears the list and shows the no-results text; other errors leave the
                        // previous list in place.
                        setLoading(false);
                        if (exception instanceof EmptyResultException) {
                            setData(null);
                        }
                    }
                });
    }

    /**
     * Online hides the overlay and enables the field; offline shows the overlay and disables the
     * field.
     */
    private void updateFieldsState() {
        mDisabledPopOverView.setVisibility(Utils.isOnline(getContext()) ? View.GONE : View.VISIBLE);
        mSearchFieldView.setEnabled(Utils.isOnline(getContext()));
    }

    /**
     * Null data yields an empty list. The adapter is created on the first call and reused
     * afterwards with new data. The field state is refreshed after every result.
     */
    private synchronized void setData(BaseResponse<GroupDTO> data) {
        setLoading(false);

        List<GroupDTO> list = new ArrayList<>();

        if (data != null) {
            list.addAll(Arrays.asList(data.body));
        }

        if (mRecyclerView.getAdapter() == null) {
            final GroupSearchListAdapter adapter = new GroupSearchListAdapter(list);
            mRecyclerView.setAdapter(adapter);
        } else {
            ((GroupSearchListAdapter) mRecyclerView.getAdapter()).setData(list);
        }

        // A non-empty list passes null; an empty list passes the no-results text.
        setEmptyResult(list.size() == 0 ? "Sorry, your search did not return any results. Please try modifying your query and try again" : null);

        updateFieldsState();
    }

    @Override
    public void onPause() {
        // unregister event bus /////////////////////////////////////////////////////////////////////
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register event bus ///////////////////////////////////////////////////////////////////////
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The title uses the working-page string for "academic" and the social-page string for any
        // other type.
        setTitle(String.format(getString(R.string.group_search_screen_title), getString(mType.equals("academic") ? R.string.group_screen_page_working : R.string.group_screen_page_social)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The icon becomes the remove icon whenever there is text, which matches onSearchClicked
        // clearing the field.
        mSearchIconView.setImageResource(s.length() == 0 ? R.drawable.search_icon : R.drawable.remove_icon);
        // Each edit calls loadData here and again in afterTextChanged. The second call cancels
        // pending tagged requests before it queues its own.
        loadData(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        loadData(null);
    }

    public void onEvent(GroupSelectedEvent event) {
        // Returns early on a null event, a null group, or a fragment that is not attached, because
        // the steps below need the activity.
        if (event == null ||
                event.groupDTO == null || !isAdded()) {
            return;
        }

        Utils.hideKeyboard(getActivity(), mSearchFieldView);

        Fragment fragment = GroupDetailsFragmentAutoBundle.builder(event.groupDTO).build();

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction = ViewUtils.applyEnterExitAnimation(fragmentTransaction);

        // Replacing the content frame and adding the change to the back stack lets Back return to
        // this search screen.
        fragmentTransaction.replace(R.id.content_frame, fragment, GroupDetailsFragment.TAG)
                .addToBackStack(GroupDetailsFragment.TAG)
                .commit();
    }

    /**
     * CONNECTION STATE UPDATES
     */
    public void onEvent(ConnectionStateChangeEvent event) {
        // Runs only while the fragment is attached, because updateFieldsState reads the context.
        if (isAdded()) {
            updateFieldsState();
        }
    }
}
