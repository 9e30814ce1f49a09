/*
 * Lets the user crop a picked image and hands the cropped bytes back over the event bus. initData
 * decodes the file named by the "imagePath" extra, and initViews puts it into the ClipImageLayout.
 * Tapping select shows a loading indicator, then clips and compresses on a worker thread. The
 * result returns through the main-thread handler, which hides the loading indicator, posts a
 * RawDataEvent with the bytes and finishes.
 */
package com.dalvizo.copd.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.RawDataEvent;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.imageselecter.view.ClipImageLayout;
import com.dalvizo.copd.util.BitmapUtils;

public class ClipActivity extends BaseActivity implements View.OnClickListener{
    private Bitmap bitmap;
    private ClipImageLayout clipImageLayout;
    private TextView cancelBtn, selectBtn;
    private String imagePath;
    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views and finish. A message with what 0 carries the compressed byte array in obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                hideLoading();
                byte[] data = (byte[])msg.obj;
                RawDataEvent rawDataEvent = new RawDataEvent();
                rawDataEvent.setData(data);
                NavigatorHolder.getBus().post(rawDataEvent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_layout);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.avatar_clip_cancel_btn:
                finish();
                break;
            case R.id.avatar_clip_select_btn:
                // Loading is shown here and hidden only in handleMessage, once the worker thread
                // has posted its bytes.
                showLoading();
                cropAndSend();
                break;
            default:
                break;
        }
    }

    private void initData() {
        NavigatorHolder.getBus().post(this);
        imagePath = getIntent().getStringExtra("imagePath");
        // Decoded through BitmapUtils with bounds of 1200 and 800. A null result leaves the clip
        // view without an image.
        bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 1200.0F, 800.0F);
    }

    private void initViews() {
        clipImageLayout = (ClipImageLayout)findViewById(R.id.avatar_clip);
        cancelBtn = (TextView)findViewById(R.id.avatar_clip_cancel_btn);
        cancelBtn.setOnClickListener(this);
        selectBtn = (TextView)findViewById(R.id.avatar_clip_select_btn);
        selectBtn.setOnClickListener(this);
        if(bitmap != null)
            clipImageLayout.setImageBitmap(bitmap);
    }

    private void cropAndSend(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // compress the clipped image off the UI thread
                byte[] bytes = BitmapUtils.compressToBytes(clipImageLayout.clip());
                // The result is sent as what 0, the only code handleMessage acts on; that reply is
                // what posts the event and closes the screen after select.
                handler.sendMessage(handler.obtainMessage(0, bytes));
            }
        }).start();
    }
}
