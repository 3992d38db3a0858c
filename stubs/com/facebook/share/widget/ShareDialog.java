// Stand-in for the Facebook SDK, which is not served here: the share dialog (action com.facebook.share.SHARE):
// a link goes as the intent's data, photos as their count in extra photo_count; the result's extra post_id
// names the post.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";

    public ShareDialog(Activity activity) {
        super(activity, ACTION_SHARE);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    @Override
    protected void putContent(Intent intent, ShareContent content) {
        if (content instanceof ShareLinkContent) {
            intent.setData(((ShareLinkContent) content).getContentUrl());
        } else {
            intent.putExtra("photo_count", ((SharePhotoContent) content).getPhotos().size());
        }
    }

    @Override
    protected Sharer.Result readResult(Bundle extras) {
        return new Sharer.Result(extras.getString("post_id"));
    }
}
