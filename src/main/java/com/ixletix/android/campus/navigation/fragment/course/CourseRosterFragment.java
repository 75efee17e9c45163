/*
 * Builds one roster list from two requests that can answer in either order. requestData asks for
 * the section's students and for the user's courses. Each answer replaces its own field, mStudents
 * or mInstructors, and calls updateList, which merges both into the adapter with instructors
 * first. Only the students answer drives the loading and empty state, through onAnswer or
 * onFailure. The courses answer can only hide the empty text, and its failure is just logged. Each
 * row keeps its person object in the container tag for CourseRosterViewHolder.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.BaseRecyclerAdapter;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseGroupsDTO;
import com.ixletix.android.campus.network.dto.course.CourseGroupsInstructorsDTO;
import com.ixletix.android.campus.network.dto.course.CourseRosterDTO;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.view.courses.CourseRosterViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Roster tab of a course: the instructors of the section (from the user's course list) followed by
 * its students (from the section roster). A tap opens the person's profile.
 */
public class CourseRosterFragment extends CourseTabListFragment {

    public static final String TAG = CourseRosterFragment.class.getSimpleName();

    /**
     * Used as both the width and the height of the avatar image request.
     */
    private static final int AVATAR_SIZE = 50;

    private RosterAdapter mAdapter;
    /**
     * Both lists start empty so updateList can run when only one of the two answers has arrived.
     */
    private List<CourseGroupsInstructorsDTO> mInstructors = new ArrayList<>();
    private List<CourseRosterDTO> mStudents = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new RosterAdapter();
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getTitleRes() {
        return R.string.menu_roster;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.course_roster_empty;
    }

    @Override
    protected String getScreenEvent() {
        return "ui.roster-controller";
    }

    /**
     * Asks for the section's students and, at the same time, for the user's courses, which carry
     * the instructors of each section. The list is rebuilt when either answer arrives; the empty
     * text waits for the students.
     */
    @Override
    protected void requestData() {
        CampusConfig config = CampusConfig.getInstance(getActivity());
        config.getCourseRosterStudents(mCourseId, mGroupId,
                new FragmentHandledDataRequestCallback<CourseRosterDTO[]>(this, this) {
                    @Override
                    public void onHandledResult(CourseRosterDTO[] result) {
                        // items() drops null entries and returns a new list, so a refresh replaces
                        // the old students rather than adding to them.
                        mStudents = items(result);
                        updateList();
                        // The count includes any instructors merged in earlier, so a section with
                        // instructors but no students is not shown as empty.
                        onAnswer(mAdapter.getItemCount() == 0);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        onFailure(e);
                    }
                });
        config.getMyCoursesRequest(true, "all",
                new FragmentHandledDataRequestCallback<BaseResponse<CoursesDTO>>(this, null) {
                    @Override
                    public void onHandledResult(BaseResponse<CoursesDTO> result) {
                        mInstructors = findInstructors(result);
                        updateList();
                        // Only hides the empty text; when nothing is listed yet, the state set by
                        // the students answer stays as it is.
                        if (mAdapter.getItemCount() > 0) {
                            setEmptyResult(null);
                        }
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
        // Holds the ids already added, so an instructor listed in several groups appears once.
        Set<Integer> ids = new HashSet<>();
        if (result == null || result.body == null) {
            return instructors;
        }
        for (CoursesDTO course : result.body) {
            // Only the course whose id matches mCourseId is read; other courses, and courses
            // without groups, are skipped.
            if (course == null || course.id != mCourseId || course.groups == null) {
                continue;
            }
            for (CourseGroupsDTO group : course.groups) {
                // With mGroupId 0 or below, every group is read. Example: groups 7 and 9 both list
                // instructor 42; with mGroupId 0, instructor 42 is added once, and with mGroupId 9
                // only group 9's instructors count.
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
     */
    private void updateList() {
        List<Object> people = new ArrayList<>();
        // Ids of the instructors, so a person found in both lists shows once, as an instructor.
        // Example: instructor 42 with students 42 and 50 gives rows for 42 (instructor) and 50.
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
    }

    private static class RosterAdapter extends BaseRecyclerAdapter<CourseRosterViewHolder> {

        /**
         * Holds CourseGroupsInstructorsDTO and CourseRosterDTO objects; onBindViewHolder tells
         * them apart by type and casts anything that is not an instructor to a student.
         */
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
            // The title is set visible or gone on every bind because holders are reused between
            // instructor and student rows.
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

        /**
         * Joins the non-empty parts with one space: "Ana" and null give "Ana", and two empty parts
         * give an empty string.
         */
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
            // When there is no picture id, the thumbnail address is the fallback. A thumbnail
            // containing "kaltura" with an empty picture is still returned, and with both empty
            // the empty or null thumbnail is passed on.
            return TextUtils.isEmpty(picture) ? thumbnailUrl : picture;
        }
    }
}
