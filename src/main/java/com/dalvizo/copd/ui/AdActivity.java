/*
 * Waits two seconds on a main-thread Handler while Picasso loads the picture, then opens the next
 * screen and finishes. The picture load and the timer are independent, so a slow or failed load
 * only leaves the image empty.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.db.GuideModel;
import com.squareup.picasso.Picasso;

import org.litepal.crud.DataSupport;

/**
 * Shows the start picture stored on an earlier launch (extra "adPicUrl") for two seconds, then the
 * guide on the first run or the main screen.
 */
public class AdActivity extends BaseActivity {

    private Handler handler = new Handler();
    private Runnable next = new Runnable() {
        @Override
        public void run() {
            // If no GuideModel row has ever been stored, the guide is shown first.
            if (DataSupport.findFirst(GuideModel.class) == null) {
                openActivity(WelcomeGuideActivity.class);
            } else {
                openActivity(MainActivity.class);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_layout);
        ImageView adImage = findView(R.id.ad_image);
        Picasso.with(this).load(getIntent().getStringExtra("adPicUrl")).into(adImage);
        handler.postDelayed(next, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending switch, so leaving early does not open another screen from a
        // destroyed activity.
        handler.removeCallbacks(next);
    }
}
