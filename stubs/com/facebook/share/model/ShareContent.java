// Stand-in for the Facebook SDK, which is not served here: what a share dialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
