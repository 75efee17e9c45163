package com.ixletix.android.campus.model;

import com.ixletix.android.campus.util.web.CustomLinkMovementMethod;

/**
 * A tapped in-app link: its URL and the kind of LMS page it leads to.
 */
public class LinkRoutingContainer {
    private final String mUrl;
    private final CustomLinkMovementMethod.LMSPageContainer mType;

    public LinkRoutingContainer(String url, CustomLinkMovementMethod.LMSPageContainer type) {
        mUrl = url;
        mType = type;
    }

    public String getUrl() {
        return mUrl;
    }

    public CustomLinkMovementMethod.LMSPageContainer getType() {
        return mType;
    }
}
