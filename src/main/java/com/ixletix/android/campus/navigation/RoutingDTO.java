package com.ixletix.android.campus.navigation;

import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.util.CampusConstants;

import java.io.Serializable;

/**
 * Destination handed to HomeActivity in the "extra_routing" extra when a route cannot be shown in
 * the current screen: a course (names, ids, active tab string id) or a group.
 */
public class RoutingDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private final CampusConstants.LMSPageType mType;
    private String mFullName;
    private String mShortName;
    private int mCourseId;
    private int mGroupId;
    private int mActiveTab;
    private GroupDTO mGroup;

    public RoutingDTO(CampusConstants.LMSPageType type, String fullName, String shortName, int courseId,
                      int groupId, int activeTab) {
        mType = type;
        mFullName = fullName;
        mShortName = shortName;
        mCourseId = courseId;
        mGroupId = groupId;
        mActiveTab = activeTab;
    }

    public RoutingDTO(CampusConstants.LMSPageType type, GroupDTO group) {
        mType = type;
        mGroup = group;
        if (group != null) {
            mGroupId = group.groupid;
            mFullName = group.name;
        }
    }

    public CampusConstants.LMSPageType getType() {
        return mType;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getShortName() {
        return mShortName;
    }

    public int getCourseId() {
        return mCourseId;
    }

    /**
     * Course section, or the group of a group route; 0 when none.
     */
    public int getGroupId() {
        return mGroupId;
    }

    /**
     * String resource id of the course tab to open; 0 for the default tab.
     */
    public int getActiveTab() {
        return mActiveTab;
    }

    public GroupDTO getGroup() {
        return mGroup;
    }
}
