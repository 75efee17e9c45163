package com.ixletix.android.campus.offlinemode.content;

/**
 * One step of {@link ContentChecker}: gets the module html and returns it, changed or not.
 * Implementations are created by reflection, so they need a public no-argument constructor.
 */
public interface IContentChecker {

    String onCheckContent(String content);
}
