/*
 * Sends JPush alias and tag updates through a Handler and logs each outcome. setTags and setAlias
 * only post a message (what 2 or 3) carrying the value; handleMessage then calls
 * JPushInterface.setAliasAndTags with either the tag set or the alias and the shared callback.
 * getInstance creates the instance on first call and returns it afterward.
 */
package com.dalvizo.copd.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.logging.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * 设置推送的alias 和tag
 */
public class PushAliasManager {

    private Context context;
    public static PushAliasManager instance;

    public PushAliasManager(Context context) {
        this.context = context;
    }

    public static PushAliasManager getInstance(Context context){
        if (instance == null){
            // Keeps the application context rather than the caller's, so the static instance holds
            // no Activity.
            instance = new PushAliasManager(context.getApplicationContext());
        }
        return instance;
    }
    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Per the log texts, code 0 is success and 6002 a timeout; every other code is logged
            // as an error.
            switch (code) {
                case 0:
                    Logger.debug("登陆 Set  alias or tag success");
                    break;
                case 6002:
                    Logger.debug("登陆 Failed to set alias and tags due to timeout. Try again after 60s.");
                    break;
                default:
                    Logger.error("Failed with errorCode = " + code);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread creating this object, so the JPush
     * calls run on that thread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // 设置tag
                    // Builds the fixed tag android plus the passed tag; if the passed tag is
                    // itself android, the set holds just one element.
                    Set<String> tags = new HashSet<>();
                    Logger.debug("登陆 Set tag in handler.   " + msg.obj);
                    tags.add("android");
                    tags.add((String) msg.obj);
                    //调用JPush API设置Tag
                    JPushInterface.setAliasAndTags(context, null, tags, tagAliasCallback);
                    break;

                case 3: // 设置alias
                    String alias = (String) msg.obj;
                    JPushInterface.setAliasAndTags(context, alias, null, tagAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };


    public void setTags(String tag){
        handler.sendMessage(handler.obtainMessage(2, tag));
    }
    public void setAlias(String uid){
        Logger.debug("alias user id==========" + uid);
        // Prefixes the id with p_, so uid 42 becomes alias p_42.
        handler.sendMessage(handler.obtainMessage(3, "p_"+uid));
    }
}
