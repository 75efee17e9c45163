package com.ixletix.android.campus.domain.misc;

import com.ixletix.android.campus.model.LinkRoutingContainer;

/**
 * Receives the links tapped in a text: app routes, mail links and anything else.
 */
public interface LinkRoutingCallback {

    void onLinkClicked(LinkRoutingContainer linkRoutingContainer);

    void onUnsupportedLinkClicked(String link);

    void onEmailLinkClicked(String link);
}
