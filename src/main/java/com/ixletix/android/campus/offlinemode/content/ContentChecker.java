/*
 * Runs text through a fixed set of content checkers, each one rewriting the output of the one
 * before, and exposes this through one lazily created instance. The set holds classes, not
 * objects, so every call builds fresh checker instances.
 */
package com.ixletix.android.campus.offlinemode.content;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixletix.android.campus.offlinemode.content.checker.KalturaPlayButtonChecker;

import java.util.HashSet;
import java.util.Set;

public class ContentChecker {
    private static ContentChecker _instance;
    private static final Set<Class<? extends IContentChecker>> CHECKERS;

    static {
        CHECKERS = new HashSet<>();
        CHECKERS.add(KalturaPlayButtonChecker.class);
    }

    public static ContentChecker getInstance() {
        if (_instance == null) {
            _instance = new ContentChecker();
        }
        return _instance;
    }

    private ContentChecker(){}

    /**
     * Null or empty input comes back as is, and no checker is built.
     */
    public String checkContent(@Nullable String content) {
        if (!TextUtils.isEmpty(content)) {
            for (Class<? extends IContentChecker> checker : CHECKERS) {
                try {
                    // Each checker needs an accessible no-argument constructor. If one cannot be
                    // built, the exception is printed and the content passes unchanged to the next
                    // checker, in whatever order the HashSet iterates.
                    IContentChecker contentChecker = checker.newInstance();
                    content = contentChecker.onCheckContent(content);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }
}
