package com.ixletix.android.campus.domain.login;

import com.ixletix.android.campus.model.login.exception.LoginException;

/**
 * Result of a login step.
 *
 * @param <T> type of the successful result
 */
public interface LoginCallback<T> {

    void onSuccess(T result);

    void onError(LoginException exception);
}
