package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.BaseRecyclerAdapter;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseGroupsDTO;
import com.ixletix.android.campus.network.dto.course.CourseGroupsInstructorsDTO;
import com.ixletix.android.campus.network.dto.course.CourseRosterDTO;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.courses.CourseRosterViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Roster tab of a course: the instructors of the section (from the user's course list) followed by
 * its students (from the section roster). A tap opens the person's profile.
 */
public class CourseRosterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = CourseRosterFragment.class.getSimpleName();

    private static final int AVATAR_SIZE = 50;

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private int mCourseId;
    private int mGroupId;
    private RosterAdapter mAdapter;
    private List<CourseGroupsInstructorsDTO> mInstructors = new ArrayList<>();
    private List<CourseRosterDTO> mStudents = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getInt(CourseNavigationFragment.ARG_COURSE_ID);
            mGroupId = getArguments().getInt(CourseNavigationFragment.ARG_GROUP_ID);
        }
        mAdapter = new RosterAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refreshable_list_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), TAG));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Answers.getInstance().logCustom(new CustomEvent("ui.roster-controller").putCustomAttribute("course_id", mCourseId));
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return isAdded() ? getString(R.string.menu_roster) : null;
    }

    /**
     * Asks for the section's students and, at the same time, for the user's courses, which carry
     * the instructors of each section. The list is rebuilt when either answer arrives.
     */
    @Override
    public void loadData(Bundle savedInstanceState) {
        if (mAdapter.getItemCount() == 0) {
            setLoading(true);
        }
        CampusConfig config = CampusConfig.getInstance(getActivity());
        config.getCourseRosterStudents(mCourseId, mGroupId,
                new FragmentHandledDataRequestCallback<CourseRosterDTO[]>(this, this) {
                    @Override
                    public void onHandledResult(CourseRosterDTO[] result) {
                        setLoading(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        List<CourseRosterDTO> students = new ArrayList<>();
                        if (result != null) {
                            for (CourseRosterDTO student : result) {
                                if (student != null) {
                                    students.add(student);
                                }
                            }
                        }
                        mStudents = students;
                        updateList(true);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, e.toString());
                        mSwipeRefreshLayout.setRefreshing(false);
                        updateList(true);
                    }
                });
        config.getMyCoursesRequest(true, "all",
                new FragmentHandledDataRequestCallback<BaseResponse<CoursesDTO>>(this, null) {
                    @Override
                    public void onHandledResult(BaseResponse<CoursesDTO> result) {
                        mInstructors = findInstructors(result);
                        updateList(false);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, e.toString());
                    }
                });
    }

    /**
     * The instructors of this fragment's section; with no section given, those of every section
     * of the course.
     */
    private List<CourseGroupsInstructorsDTO> findInstructors(BaseResponse<CoursesDTO> result) {
        List<CourseGroupsInstructorsDTO> instructors = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        if (result == null || result.body == null) {
            return instructors;
        }
        for (CoursesDTO course : result.body) {
            if (course == null || course.id != mCourseId || course.groups == null) {
                continue;
            }
            for (CourseGroupsDTO group : course.groups) {
                if (group == null || group.instructors == null || (mGroupId > 0 && group.id != mGroupId)) {
                    continue;
                }
                for (CourseGroupsInstructorsDTO instructor : group.instructors) {
                    if (instructor != null && ids.add(instructor.id)) {
                        instructors.add(instructor);
                    }
                }
            }
        }
        return instructors;
    }

    /**
     * Instructors first, then the students that are not instructors as well.
     *
     * @param showEmptyView whether an empty list shows the empty text (only once the students
     *                      have been asked for)
     */
    private void updateList(boolean showEmptyView) {
        List<Object> people = new ArrayList<>();
        Set<Integer> instructorIds = new HashSet<>();
        for (CourseGroupsInstructorsDTO instructor : mInstructors) {
            instructorIds.add(instructor.id);
            people.add(instructor);
        }
        for (CourseRosterDTO student : mStudents) {
            if (!instructorIds.contains(student.id)) {
                people.add(student);
            }
        }
        mAdapter.setPeople(people);
        if (!people.isEmpty()) {
            setEmptyResult(null);
        } else if (showEmptyView) {
            setEmptyResult(getString(R.string.course_roster_empty));
        }
    }

    @Override
    public void onRefresh() {
        loadData(null);
    }

    private static class RosterAdapter extends BaseRecyclerAdapter<CourseRosterViewHolder> {

        private List<Object> mPeople = new ArrayList<>();

        void setPeople(List<Object> people) {
            mPeople = people;
            notifyDataSetChanged();
        }

        @Override
        public CourseRosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_roster_list_item, parent, false);
            return new CourseRosterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CourseRosterViewHolder holder, int position) {
            Object person = mPeople.get(position);
            String name;
            String picture;
            boolean instructor;
            if (person instanceof CourseGroupsInstructorsDTO) {
                CourseGroupsInstructorsDTO item = (CourseGroupsInstructorsDTO) person;
                name = getFullName(item.firstname, item.lastname);
                picture = getPicture(item.picture_thumbnail_url, item.picture);
                instructor = true;
            } else {
                CourseRosterDTO item = (CourseRosterDTO) person;
                name = getFullName(item.firstname, item.lastname);
                picture = getPicture(item.picture_thumbnail_url, item.picture);
                instructor = false;
            }

            ((TextView) holder.fullname).setText(name);
            if (instructor) {
                ((TextView) holder.title).setText(R.string.instructor);
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            ((KalturaImage) holder.avatar).getImageThumbByEntryIdWithPosterName(picture, AVATAR_SIZE, AVATAR_SIZE, name);
            // the holder opens the profile of the person in the tag
            holder.container.setTag(person);
        }

        @Override
        public int getItemCount() {
            return mPeople.size();
        }

        private static String getFullName(String firstName, String lastName) {
            StringBuilder name = new StringBuilder();
            if (!TextUtils.isEmpty(firstName)) {
                name.append(firstName);
            }
            if (!TextUtils.isEmpty(lastName)) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(lastName);
            }
            return name.toString();
        }

        /**
         * A thumbnail address that is not a Kaltura one is used as it is; otherwise the picture
         * entry id.
         */
        private static String getPicture(String thumbnailUrl, String picture) {
            if (!TextUtils.isEmpty(thumbnailUrl) && !thumbnailUrl.contains("kaltura")) {
                return thumbnailUrl;
            }
            return TextUtils.isEmpty(picture) ? thumbnailUrl : picture;
        }
    }
}
