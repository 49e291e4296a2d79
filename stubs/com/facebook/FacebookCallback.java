/*
 * Stand-in for the Facebook SDK (facebook-core/login/share: a sign-in and share service, not
 * rebuilt here).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
