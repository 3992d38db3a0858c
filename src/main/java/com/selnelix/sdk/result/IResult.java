/*
 * Callback for an asynchronous SDK call that receives either a typed result or a failure message.
 */
package com.selnelix.sdk.result;

public interface IResult<T> {
    void onSuccess(T result);

    void onFail(String message);
}
