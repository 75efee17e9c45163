package com.ixletix.android.campus.domain.misc;

/**
 * Something that can show a loading state and an empty-result message, e.g. a screen or a list
 * row that starts its own request.
 */
public interface LoadingInterface {

    void setLoading(boolean isLoading);

    /**
     * @param emptyText message to show in place of the content, or null to hide it.
     */
    void setEmptyView(String emptyText);
}
