// Stand-in for Umeng share's ShareAction (com.umeng.socialize, 6.x API), which is not served and whose
// platform SDKs can't run here. share() hands the title, text, link and picture URL to the platform's
// app as a plain ACTION_SEND; without that app installed it reports an error, as the SDK does.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String targetUrl;
    private String title;
    private String text;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // A null text or link is sent as the word null.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + targetUrl + (media == null ? "" : "\n" + media.getImageUrl()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) callback.onError(platform, new Throwable(platform + " app is not installed"));
            return;
        }
        activity.startActivity(intent);
        // Success is reported once the app opens, and onCancel never fires; the SDK reports the
        // share's real outcome.
        if (callback != null) callback.onResult(platform);
    }
}
