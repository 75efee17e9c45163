package com.ixletix.android.campus.model.misc;

/**
 * Actions on a contact request, sent as the "action" parameter of
 * {@code twotor_social_post_contact_action}.
 */
public enum ContactAction {
    ADD("add"),
    CONFIRM("confirm"),
    IGNORE("ignore");

    private final String mValue;

    ContactAction(String value) {
        mValue = value;
    }

    /**
     * @return the value sent to the server
     */
    public String value() {
        return mValue;
    }
}
