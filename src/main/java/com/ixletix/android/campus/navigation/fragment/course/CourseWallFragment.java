package com.ixletix.android.campus.navigation.fragment.course;

import com.ixletix.android.campus.navigation.fragment.wall.WallFragment;

/**
 * Wall page of a course section or a group, shown as a tab of the course and group screens. It is
 * a {@link WallFragment} with the same arguments: {@code wall_tid} (the section or group id),
 * {@code wall_type} ("course_group", "academic_group" or "community_group") and {@code order_by}.
 */
public class CourseWallFragment extends WallFragment {

    public CourseWallFragment() {
    }
}
