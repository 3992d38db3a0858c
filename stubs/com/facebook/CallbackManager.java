// Stand-in for the Facebook SDK, which is not served here: hands each activity result to the callback
// registered for its request code. RESULT_CANCELED is a cancel; RESULT_OK with extras that the reader
// turns into a result is a success; anything else is an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, Handler<?>> handlers = new HashMap<>();

    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, Function<Bundle, RESULT> reader) {
        handlers.put(requestCode, new Handler<>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler<?> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.deliver(resultCode, data);
        return true;
    }

    private static class Handler<RESULT> {
        private final FacebookCallback<RESULT> callback;
        private final Function<Bundle, RESULT> reader;

        Handler(FacebookCallback<RESULT> callback, Function<Bundle, RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            Bundle extras = data == null ? null : data.getExtras();
            RESULT result = resultCode == Activity.RESULT_OK && extras != null ? reader.apply(extras) : null;
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(new FacebookException("no answer from the service, result code " + resultCode));
            }
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
