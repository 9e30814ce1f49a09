/*
 * Shows a full-screen share dialog for a TopShareData payload and performs the chosen share
 * through the Umeng ShareAction API, or copies the payload URL to the clipboard. Each platform
 * button in showShareDialog calls shareTo with a location code (0 QQ, 1 WEIXIN, 2 WEIXIN_CIRCLE, 3
 * SINA, 4 QZONE) and then dismisses the dialog. shareTo first calls postShareStarted on its
 * EventPoster, then builds a ShareAction on the stored context cast to Activity, and reports
 * success or failure through one shared toast listener.
 */
package com.dalvizo.copd.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.data.TopShareData;
import com.dalvizo.copd.view.BaseDialog;
import com.logging.log.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialogHelper {

    /**
     * Used to build the dialog, show toasts and, cast to Activity, host each ShareAction; it must
     * therefore be an Activity for shareTo to work.
     */
    private Context context;

    private EventPoster eventPoster;

    public ShareDialogHelper(Context context) {
        this.context = context;
        // Each helper owns its own EventPoster, which shareTo calls on every share attempt.
        eventPoster = new EventPoster();
    }

    /**
     *
     * @param title    分享的显示标题
     * @param desc     分享的显示内容
     * @param imgUrl   分享的显示图片
     * @param url      要跳转的地址
     */
    public void shareTo(final Activity activity, String title, String desc, String imgUrl, String url, int shareLocation){
        // Posted before the switch, so a location outside 0 to 4, e.g. 5, still posts the start
        // event but shares nothing.
        eventPoster.postShareStarted();
        switch (shareLocation){
            case 0: // QQ
                // Every case differs only in the SHARE_MEDIA constant; target URL, image, title,
                // text and the shared listener are set the same way.
                UMImage qqImage = new UMImage(activity,imgUrl);
                new ShareAction((Activity) context).withTargetUrl(url).setPlatform(SHARE_MEDIA.QQ).withMedia(qqImage).withTitle(title).withText(desc).setCallback(shareListener).share();
                break;
            case 1:  //微信朋友
                UMImage wxImage = new UMImage(activity,imgUrl);
                new ShareAction((Activity) context).withTargetUrl(url).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(wxImage).withTitle(title).withText(desc).setCallback(shareListener).share();
                break;
            case 2:  // 朋友圈
                UMImage wxFImage = new UMImage(activity,imgUrl);
                new ShareAction((Activity) context).withTargetUrl(url).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(wxFImage).withTitle(title).withText(desc).setCallback(shareListener).share();
                break;
            case 3: // 新浪微博
                UMImage sinaImage = new UMImage(activity,imgUrl);
                new ShareAction((Activity) context).withTargetUrl(url).setPlatform(SHARE_MEDIA.SINA).withMedia(sinaImage).withTitle(title).withText(desc).setCallback(shareListener).share();
                break;
            case 4: // qq 空间
                UMImage qqSpaceImage = new UMImage(activity,imgUrl);
                new ShareAction((Activity) context).withTargetUrl(url).setPlatform(SHARE_MEDIA.QZONE).withMedia(qqSpaceImage).withTitle(title).withText(desc).setCallback(shareListener).share();
                break;
        }
    }


    /**
     * Shared by every ShareAction from this helper: success and error each show a toast, while
     * cancel does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, R.string.share_result_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Logger.debug("error msg is " +t.toString());
            Toast.makeText(context, R.string.share_result_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    // 复制相应的内容 地址
    public void copyText(String content, Context context){
        // The context parameter shadows the field, so the clipboard comes from whichever context
        // the caller passes.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores content as a plain-text clip under an empty label, replacing the current primary
        // clip.
        ClipData clipData = ClipData.newPlainText("", content);
        cmb.setPrimaryClip(clipData);
    }

    /**
     * shareData must be non-null, since each button calls its getters when tapped rather than when
     * the dialog is built.
     */
    public void showShareDialog(final Activity activity, final TopShareData shareData){
        final BaseDialog dialog = new BaseDialog(context,R.style.fullScreenNoTitleStyle);
        // Inflated with a null parent, then set as the dialog's whole content.
        final View layout = LayoutInflater.from(context).inflate(R.layout.control_star_share_layout,null);
        dialog.setContentView(layout);

        RelativeLayout outRelative = (RelativeLayout) layout.findViewById(R.id.share_out_view);
        LinearLayout wxRelative = (LinearLayout) layout.findViewById(R.id.share_wx_relative);
        LinearLayout circleRelative = (LinearLayout) layout.findViewById(R.id.share_circle_relative);
        LinearLayout webRelative = (LinearLayout) layout.findViewById(R.id.share_web_relative);
        LinearLayout qqRelative = (LinearLayout) layout.findViewById(R.id.share_qq_relative);
        LinearLayout qqSpaceRelative = (LinearLayout) layout.findViewById(R.id.share_qq_zone_relative);
        LinearLayout copyRelative = (LinearLayout) layout.findViewById(R.id.share_copy_relative);

        /* 屏幕外，取消事件 */
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        /* 微信朋友 */
        wxRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 1 selects SHARE_MEDIA.WEIXIN in shareTo; the dialog is dismissed after
                // shareTo returns.
                shareTo(activity, shareData.getTitle(),shareData.getDesc(),shareData.getImgUrl(), shareData.getUrl(), 1);
                dialog.dismiss();
            }
        });
        /* 朋友圈 */
        circleRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 2 selects SHARE_MEDIA.WEIXIN_CIRCLE in shareTo.
                shareTo(activity, shareData.getTitle(),shareData.getDesc(),shareData.getImgUrl(), shareData.getUrl(), 2);
                dialog.dismiss();
            }
        });
        /*  网页 */
        webRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 3 selects SHARE_MEDIA.SINA in shareTo.
                shareTo(activity, shareData.getTitle(),shareData.getDesc(),shareData.getImgUrl(), shareData.getUrl(), 3);
                dialog.dismiss();
            }
        });
        /* QQ */
        qqRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 0 selects SHARE_MEDIA.QQ in shareTo.
                shareTo(activity, shareData.getTitle(),shareData.getDesc(),shareData.getImgUrl(), shareData.getUrl(), 0);
                dialog.dismiss();
            }
        });
        /* qq空间 */
        qqSpaceRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 4 selects SHARE_MEDIA.QZONE in shareTo.
                shareTo(activity, shareData.getTitle(),shareData.getDesc(),shareData.getImgUrl(), shareData.getUrl(), 4);
                dialog.dismiss();
            }
        });
        /* 复制 */
        copyRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses first, then copies only a non-empty URL; TextUtils.isEmpty treats null
                // and empty alike, so either case shows the copy-fail toast instead.
                dialog.dismiss();
                if (TextUtils.isEmpty(shareData.getUrl())){
                    Toast.makeText(context, R.string.share_copy_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                copyText(shareData.getUrl(),context);
                Toast.makeText(context, R.string.share_copy_success, Toast.LENGTH_SHORT).show();
            }
        });
        /* 中间分享区域 */
        outRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        // A disabled view that is clickable still consumes touches, so the panel keeps blocking
        // dismissal while giving no press feedback.
        outRelative.setEnabled(false);
        dialog.show();
    }


}
