/*
 * Immutable event that hands the DTO of the tapped group to subscribers; the group is fixed when
 * the event is built.
 */
package com.ixletix.android.campus.model.event;

import com.ixletix.android.campus.network.dto.GroupDTO;

/**
 * A group row was tapped.
 */
public class GroupSelectedEvent {
    public final GroupDTO groupDTO;

    public GroupSelectedEvent(GroupDTO groupDTO) {
        this.groupDTO = groupDTO;
    }
}
