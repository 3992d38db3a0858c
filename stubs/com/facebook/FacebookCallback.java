// Stand-in for the Facebook SDK, which is not served here: told how a login or dialog ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
