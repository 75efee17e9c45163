// Stand-in for the Answers analytics library (not served by any registry): the common part of
// the events, holding their custom attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event with custom attributes. A null key or value is ignored.
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final Map<String, Object> mCustomAttributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        if (key != null && value != null) {
            mCustomAttributes.put(key, value);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        if (key != null && value != null) {
            mCustomAttributes.put(key, value);
        }
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + mCustomAttributes;
    }
}
