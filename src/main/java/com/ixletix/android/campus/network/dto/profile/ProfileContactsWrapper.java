/*
 * Holds the contacts list bound by Jackson and gives access to it that tolerates null.
 */
package com.ixletix.android.campus.network.dto.profile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ixletix.android.campus.network.dto.MemberDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts of a user, body[0] of twotor_social_get_contacts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileContactsWrapper {
    public List<MemberDTO> contacts;

    public ProfileContactsWrapper() {
    }

    public boolean hasContacts() {
        // One check covers both the null list and the empty list.
        return contacts != null && !contacts.isEmpty();
    }

    /**
     * Never null.
     */
    public List<MemberDTO> getContacts() {
        // A null list yields a fresh empty list on each call that is not stored, so adding to it
        // does not change this object.
        return contacts != null ? contacts : new ArrayList<MemberDTO>();
    }
}
