/*
 * Builds the consultation-room header from an inflated layout: a full-width banner image, a
 * default doctor, an optional bound-doctor block, a new-reply banner and a lower section.
 * setDocStatus is the main entry point. It takes a server status record and keeps the bound
 * doctor's id and status for the getters. It then styles or hides the bound-doctor block by
 * status, using the shared preference key bindFailStatus so a rejection is shown once. The other
 * setters only toggle visibility and do not depend on each other.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.data.GetApplyDocStatusData;
import com.dalvizo.copd.util.DisplayUtil;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.widget.CircleImageView;

/**
 * 咨询室头部view
 */
public class ConsultRoomHeaderView extends RelativeLayout {

    private Context context;
    private ImageView headerImage;
    private TextView docInfoName;
    private TextView docInfoTitle;
    private RelativeLayout newReplyLayout;
    private LinearLayout newReplyButton;
    private TextView newReplyText;

    private RelativeLayout headerDocLayout;
    private RelativeLayout myDocLayout;
    private CircleImageView myDocAvatar;
    private TextView myDocName;
    private CircleImageView defaultDocAvatar;
    private TextView defaultDocName;
    /**
     * Stays empty until setDocStatus receives a non-null doctorId; a later null keeps the previous
     * id.
     */
    private String bindDocId = "";
    /**
     * -1 until setDocStatus runs; afterwards it holds whatever applyStatus parsed to.
     */
    private int bindDocStatus = -1;
    private RelativeLayout downLayout;

    public ConsultRoomHeaderView(Context context) {
        super(context);
        // Assigned before initView because initView reads this field, not its parameter, to size
        // the banner.
        this.context = context;
        initView(context);
    }

    /**
     * One listener serves both the doctor block and the new-reply button, so the handler has to
     * tell them apart by the clicked view.
     */
    public void setOnHeaderListener(OnClickListener listener) {
        headerDocLayout.setOnClickListener(listener);
        newReplyButton.setOnClickListener(listener);
    }

    public String getBindDocId() {
        return bindDocId;
    }

    public int getBindDocStatus() {
        return bindDocStatus;
    }

    public void setDocStatus(GetApplyDocStatusData getApplyDocStatusData) {
        bindDocStatus = ParseUtils.parseInt(getApplyDocStatusData.applyStatus);
        if (getApplyDocStatusData.doctorId != null) {
            bindDocId = getApplyDocStatusData.doctorId;
        }
        // Any status other than rejected clears the stored flag, so a later rejection is shown
        // again.
        if (bindDocStatus != 2) {
            PrefsUtil.putValue(context, "bindFailStatus", 0);
        }
        String defaultDoctorName = getApplyDocStatusData.defaultDoctorName;
        String defaultDoctorPic = getApplyDocStatusData.defaultDoctorPic;
        String doctorName = getApplyDocStatusData.doctorName;
        String doctorPic = getApplyDocStatusData.doctorPic;
        // Empty default-doctor fields leave the previous text and image in place.
        if (!TextUtils.isEmpty(defaultDoctorName)) {
            defaultDocName.setText(defaultDoctorName);
        }
        if (!TextUtils.isEmpty(defaultDoctorPic)) {
            Picasso.with(context).load(defaultDoctorPic).placeholder(R.mipmap.login_account_icon)
                    .into(defaultDocAvatar);
        }
        //根据绑定医生状态处理
        switch (bindDocStatus) {
            case 0://待认证
                setMyDocVisible(true);
                myDocName.setTextColor(ContextCompat.getColor(context, R.color.consult_header_doc_wait_text_color));//待认证字体颜色
                myDocAvatar.setBorderColor(ContextCompat.getColor(context, R.color.consult_header_avatar_border_color));//头像边框颜色
                if (!TextUtils.isEmpty(doctorName)) {
                    //填写绑定医生
                    myDocName.setText(doctorName);
                }
                if (!TextUtils.isEmpty(doctorPic)) {
                    // Appends a resize query asking the image host for a 100 by 100 version before
                    // loading.
                    String photo = doctorPic + "?imageView2/0/h/100/w/100/";
                    Picasso.with(context).load(photo).placeholder(R.mipmap.login_account_icon).into(myDocAvatar);
                }
                // The dimmed avatar marks a pending doctor. The other visible cases set alpha back
                // to 1 because the same view is reused across calls.
                myDocAvatar.setAlpha(0.5f);//不透明度0.5
                break;
            case 1://已认证
                setMyDocVisible(true);
                myDocName.setTextColor(ContextCompat.getColor(context, R.color.consult_header_doc_default_text_color));//绑定医生姓名字体颜色
                myDocAvatar.setBorderColor(ContextCompat.getColor(context, R.color.consult_header_avatar_border_color));//头像边框颜色
                if (!TextUtils.isEmpty(doctorName)) {
                    myDocName.setText(doctorName);
                }
                if (!TextUtils.isEmpty(doctorPic)) {
                    String photo = doctorPic + "?imageView2/0/h/100/w/100/";
                    Picasso.with(context).load(photo).placeholder(R.mipmap.login_account_icon).into(myDocAvatar);
                }
                myDocAvatar.setAlpha(1f);//不透明度为1
                break;
            case 2://未通过
                // A rejection is shown only once. With the flag at 0, the flag becomes 2 and the
                // block shows 未通过. The next call with status 2 finds the flag at 2, hides the
                // block and returns before any styling. A call with status 0 or 1 in between
                // resets the flag to 0, so a new rejection shows again.
                if ((Integer) PrefsUtil.getValue(context, "bindFailStatus", 0) == 2) {
                    setMyDocVisible(false);
                    return;
                }
                PrefsUtil.putValue(context, "bindFailStatus", 2);
                //未通过
                setMyDocVisible(true);
                myDocName.setTextColor(ContextCompat.getColor(context, R.color.consult_header_doc_no_pass_text_color));//未通过字体颜色
                myDocAvatar.setBorderColor(ContextCompat.getColor(context, R.color.consult_header_avatar_no_pass_border_color));//头像边框颜色
                // The rejected state shows a fixed label instead of the doctor's name.
                myDocName.setText("未通过");
                if (!TextUtils.isEmpty(doctorPic)) {
                    String photo = doctorPic + "?imageView2/0/h/100/w/100/";
                    Picasso.with(context).load(photo).placeholder(R.mipmap.login_account_icon).into(myDocAvatar);
                }
                myDocAvatar.setAlpha(1f);//不透明度为1
                break;
            // Status 3 and any unlisted value, such as -1, hide the bound-doctor block.
            case 3:
                setMyDocVisible(false);
                break;
            default:
                setMyDocVisible(false);
                break;
        }
    }

    public void setMyDocVisible(boolean visible) {
        if (visible) {
            myDocLayout.setVisibility(VISIBLE);
        } else {
            myDocLayout.setVisibility(GONE);
        }
    }

    /**
     * Changes visibility only when it differs from the requested state; any other state, such as
     * INVISIBLE, is left as it is.
     */
    public void setDownVisible(boolean visible) {
        if (visible) {
            if (downLayout.getVisibility() == GONE) {
                downLayout.setVisibility(VISIBLE);
            }
        } else {
            if (downLayout.getVisibility() == VISIBLE) {
                downLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * For num 3 the banner shows 您有3条新回复. Zero or a negative count hides it, and the text is
     * rewritten only while the count is positive.
     */
    public void setNewReply(int num) {
        if (num > 0) {
            if (newReplyLayout.getVisibility() == GONE) {
                newReplyLayout.setVisibility(VISIBLE);
            }
            newReplyText.setText("您有" + String.valueOf(num) + "条新回复");
        } else {
            if (newReplyLayout.getVisibility() == VISIBLE) {
                newReplyLayout.setVisibility(GONE);
            }
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.consult_room_header, null);
        headerDocLayout = (RelativeLayout) view.findViewById(R.id.consult_room_header_doc);
        myDocLayout = (RelativeLayout) view.findViewById(R.id.consult_room_header_my_doc);
        defaultDocName = (TextView) view.findViewById(R.id.consult_room_header_default_doc_name);
        myDocAvatar = (CircleImageView) view.findViewById(R.id.consult_room_header_my_doc_avatar);
        defaultDocAvatar = (CircleImageView) view.findViewById(R.id.consult_room_header_default_doc_avatar);
        myDocName = (TextView) view.findViewById(R.id.consult_room_header_my_doc_name);
        downLayout = (RelativeLayout) view.findViewById(R.id.consult_room_down_relative);
        headerImage = (ImageView) view.findViewById(R.id.consult_room_header_img);
        docInfoName = (TextView) view.findViewById(R.id.consult_room_header_doc_info_name);
        docInfoTitle = (TextView) view.findViewById(R.id.consult_room_header_doc_info_title);
        // header image keeps the 375:239 design ratio at full screen width
        int screenWidth = DisplayUtil.getInstance(this.context).getScreenWidth();
        // Both design sizes scale by the same density, so only their ratio matters. For example,
        // with density 2 they become 750 and 478 px, and a 1080 px screen gives 478 * 1080 / 750 =
        // 688 px after integer division.
        int designWidth = DisplayUtil.getInstance(this.context).dpToPx(375);
        int designHeight = DisplayUtil.getInstance(this.context).dpToPx(239);
        // Multiplying before dividing keeps the integer precision that dividing first would lose.
        int imageHeight = designHeight * screenWidth / designWidth;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        headerImage.setLayoutParams(layoutParams);
        newReplyLayout = (RelativeLayout) view.findViewById(R.id.consult_room_header_new_reply_layout);
        newReplyButton = (LinearLayout) view.findViewById(R.id.consult_room_header_new_reply_btn);
        newReplyText = (TextView) view.findViewById(R.id.consult_room_new_reply_text);
        addView(view);
    }
}
