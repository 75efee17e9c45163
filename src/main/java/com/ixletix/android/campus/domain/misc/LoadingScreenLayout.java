package com.ixletix.android.campus.domain.misc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Loading view a screen wants, read by the base activity and fragment at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LoadingScreenLayout {

    /**
     * Layout resource of the loading view. 0 keeps the base screen's default loading view.
     */
    int value() default 0;

    /**
     * True when the base screen must not attach any loading view.
     */
    boolean skipAttachLoader() default false;
}
