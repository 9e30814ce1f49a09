/*
 * Handles JPush broadcasts by intent action, acting only on notification arrival and notification
 * opening. On arrival while the app is in the foreground it reads pushId from the JSON extras and
 * posts a NameEvent on the bus from NavigatorHolder. On opening it parses pushId to an int and
 * hands it to dispatchPush, which either posts a ProgressEvent or starts MainActivity depending on
 * the id's group and whether the app is in the foreground.
 */
package com.dalvizo.copd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dalvizo.copd.api.NameEvent;
import com.dalvizo.copd.api.ProgressEvent;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.ui.MainActivity;
import com.logging.log.Logger;

import org.json.JSONObject;

/**
 * 自定义接收器
 * 如果不定义这个 Receiver，则：
 * 1) 默认用户会打开主界面
 * 2) 接收不到自定义消息
 */
public class MyReceiver extends BroadcastReceiver
{

    /**
     * Other actions fall through empty branches and have no effect.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();

        //接收Registration Id
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
        {
        }
        else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
        {
            //接收自定义消息
        }
        else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
        {
            //接收通知到达
            if (AppUtils.isAppInForeground(context))
            {
                // If extras are not JSON or lack pushId, the error is swallowed and an event with
                // an empty pushId is still posted.
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String pushId = "";
                try
                {
                    JSONObject jsonObject = new JSONObject(extras);
                    // A numeric pushId in the JSON comes back as its string form.
                    pushId = jsonObject.getString("pushId");
                }
                catch (Exception ignored)
                {

                }
                NameEvent pushEvent = new NameEvent();
                pushEvent.setPushId(pushId);
                NavigatorHolder.getBus().post(pushEvent);
            }
        }
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
        {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Logger.debug("extras ---------------- " + extras);
            //打开自定义的Activity
            String uploadId = "";
            String pushId = "";
            int pushInt;
            try
            {
                JSONObject jsonObject = new JSONObject(extras);
                pushId = jsonObject.getString("pushId");
                // An empty pushId stops here with nothing dispatched.
                if (TextUtils.isEmpty(pushId))
                {
                    return;
                }
                // A non-numeric id such as "abc" throws here and is caught below.
                pushInt = Integer.parseInt(pushId);
                if (pushInt == 30088)
                {
                    // A missing uploadId throws, so the whole notification is dropped.
                    uploadId = jsonObject.getString("uploadId");
                }
                dispatchPush(context, pushInt, uploadId);
            }
            catch (Exception e)
            {
                // Any parse failure only prints the stack trace; no screen is opened.
                e.printStackTrace();
            }

        }
        else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
        {
            //接收到富媒体
        }
        else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
        {
            //连接状态变更通知
        }
    }

    // 前台时发送事件，否则带 pushId 打开主界面；另一组仅在后台时打开主界面；其余忽略
    private void dispatchPush(Context context, int pushId, String uploadId)
    {
        if (pushId == 18
            || pushId == 11
            || pushId == 12
            || pushId == 40022
            || pushId == 40045
            || pushId == 40048
            || pushId == 40070)
        {
            if (AppUtils.isAppInForeground(context))//在前台
            {
                // Unlike NameEvent, ProgressEvent receives the id as an int.
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setPushId(pushId);
                NavigatorHolder.getBus().post(progressEvent);
            }
            else
            {
                Intent intent = new Intent(context, MainActivity.class);
                // Stored as an int extra, e.g. 40022, not as a string.
                intent.putExtra("pushId", pushId);
                // NEW_TASK lets the receiver's non-Activity context start an activity; CLEAR_TOP
                // reuses an existing MainActivity in the task by closing the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
            // The two id groups share no values, so this return only skips the second check.
            return;
        }
        // Second group opens MainActivity only from the background and passes no id; any id in
        // neither group, 30088 included, does nothing.
        if (pushId == 10070
            || pushId == 30022
            || pushId == 30023
            || pushId == 30024
            || pushId == 30025
            || pushId == 40046
            || pushId == 40047
            || pushId == 40049)
        {
            if (!AppUtils.isAppInForeground(context))
            {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }
}
