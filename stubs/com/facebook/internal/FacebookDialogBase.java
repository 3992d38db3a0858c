// Stand-in for the Facebook SDK, which is not served here: a dialog starts its activity for result with
// the request code given to registerCallback; the callback reads the result intent's extras.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final String action;
    private int requestCode;

    protected FacebookDialogBase(Activity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback, int requestCode) {
        this.requestCode = requestCode;
        callbackManager.register(requestCode, callback, this::readResult);
    }

    public void show(CONTENT content) {
        Intent intent = new Intent(action);
        putContent(intent, content);
        activity.startActivityForResult(intent, requestCode);
    }

    protected abstract void putContent(Intent intent, CONTENT content);

    protected abstract RESULT readResult(Bundle extras);
}
