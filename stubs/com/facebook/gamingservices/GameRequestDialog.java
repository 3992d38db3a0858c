// Stand-in for the Facebook SDK, which is not served here: the game request dialog (action
// com.facebook.gamingservices.GAME_REQUEST, extra message); the result's extras request_id and to
// (a string list) name the request and its recipients.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION_GAME_REQUEST = "com.facebook.gamingservices.GAME_REQUEST";

    public GameRequestDialog(Activity activity) {
        super(activity, ACTION_GAME_REQUEST);
    }

    @Override
    protected void putContent(Intent intent, GameRequestContent content) {
        intent.putExtra("message", content.getMessage());
    }

    @Override
    protected Result readResult(Bundle extras) {
        ArrayList<String> recipients = extras.getStringArrayList("to");
        return new Result(extras.getString("request_id"), recipients == null ? new ArrayList<>() : recipients);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
