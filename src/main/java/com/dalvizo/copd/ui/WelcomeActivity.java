/*
 * Splash screen that waits one second before opening the next screen, while it asks the API in the
 * background for a start-up ad picture sized to the screen. A Timer fires after 1000 ms and posts
 * message 1 to a Handler. The Handler then chooses a screen from the ad URL stored in preferences:
 * a stored URL opens AdActivity; otherwise WelcomeGuideActivity opens when no GuideModel row
 * exists, and MainActivity opens when one does. The ad request only updates the stored URL, so a
 * URL fetched now is used on a later launch unless it is stored before the timer fires.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.logging.log.Logger;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.AdPicFromData;
import com.dalvizo.copd.db.GuideModel;
import com.dalvizo.copd.util.DisplayUtil;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefsUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class WelcomeActivity extends BaseActivity {

    private Timer timer;
    private GuideModel guideModel;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread. This lets the timer's background thread hand off the starting
     * of activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // show the ad if one is stored, otherwise the guide or the main screen
                    String picUrl = (String) PrefsUtil.getValue(WelcomeActivity.this, "picUrl", "");

                    if (!TextUtils.isEmpty(picUrl)) {
                        Intent intent = new Intent(WelcomeActivity.this, AdActivity.class);
                        intent.putExtra("adPicUrl", picUrl);
                        startActivity(intent);
                        finish();
                    } else {
                        if (guideModel == null) {
                            openActivity(WelcomeGuideActivity.class);
                        } else {
                            openActivity(MainActivity.class);
                        }
                        finish();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs on the Timer's own thread and only posts message 1 to the handler.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both keeps a task that has not run yet from posting message 1 after this
        // screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    private void initData() {
        // Any GuideModel row marks the guide as seen. WelcomeGuideActivity saves such a row the
        // first time it opens.
        guideModel = DataSupport.findFirst(GuideModel.class);
        timer = new Timer();
        timer.schedule(timerTask, 1000);

        // load ad pic
        int width = DisplayUtil.getInstance(this).getScreenWidth();
        int height = DisplayUtil.getInstance(this).getScreenHeight();

        loadAdPic(width, height);
    }

    private void loadAdPic(int width, int height) {
        ApiClient.getInstance(this).loadStartPic(String.valueOf(width), String.valueOf(height), new Callback<AdPicFromData>() {
            @Override
            public void onResponse(Call<AdPicFromData> call, Response<AdPicFromData> response) {
                if (response.isSuccessful()) {
                    AdPicFromData data = response.body();

                    int errorCode = ParseUtils.toInt(data.errorCode);
                    // Error code 0 stores the returned URL, or an empty string when none is
                    // returned, which makes later launches skip the ad. Other codes, error
                    // statuses and failures leave the stored URL unchanged.
                    if (errorCode == 0) {
                        String picUrl = data.url;
                        Logger.debug("String picUrl ------- " + picUrl);

                        if (!TextUtils.isEmpty(picUrl)) {
                            // store the pic url
                            PrefsUtil.putValue(WelcomeActivity.this, "picUrl", picUrl);
                        } else {
                            PrefsUtil.putValue(WelcomeActivity.this, "picUrl", "");
                        }
                    } else {
                        Logger.error("error msg " + data.errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(Call<AdPicFromData> call, Throwable t) {

            }
        });
    }

    private void initViews() {

    }
}
