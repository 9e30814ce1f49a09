/*
 * Registers on the shared bus for its whole lifetime and finishes on any ConnectEvent. The record
 * button first asks for camera and microphone through RxPermissions. Only when both are granted
 * does it open MediaActivity, passing postId on unchanged; from the home page that value is null.
 */
package com.dalvizo.copd.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.ConnectEvent;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 用药指导视频: how to film one's inhaler use for the doctor, and the way into the recorder. Opened
 * from the home page (no extras) and from a doctor's video request in the consult room ("postId",
 * which the recording answers). Closes once the video is sent.
 */
public class DrugVideoActivity extends BaseActivity implements View.OnClickListener {
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_video_layout);
        postId = getIntent().getStringExtra("postId");
        // Registered here and removed in onDestroy, so the event can still close this screen while
        // MediaActivity is in front.
        NavigatorHolder.getBus().register(this);
        ((TextView) findViewById(R.id.title_textView)).setText(R.string.title_drug_video_text);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.drug_video_record_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigatorHolder.getBus().unregister(this);
    }

    @Subscribe
    public void uploadVideoEvent(ConnectEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only two views use this listener, so anything that is not the back button is the record
        // button.
        if (v.getId() == R.id.title_back) {
            finish();
            return;
        }
        new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        // RxPermissions emits a single false if either permission is refused.
                        if (!granted) {
                            showToast("请开启相关摄像头权限");
                            return;
                        }
                        Intent intent = new Intent(DrugVideoActivity.this, MediaActivity.class);
                        // A null postId is passed through as is.
                        intent.putExtra("postId", postId);
                        startActivity(intent);
                    }
                });
    }
}
