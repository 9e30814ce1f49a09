/*
 * Lets the user add a description to a recorded video and send it. initData reads the MediaIntent
 * extra, measures the file, builds a thumbnail, fixes the thumbnail's storage key and asks the
 * server for an upload token. On submit, startUpload shows a progress dialog and starts two
 * threads that put the thumbnail and the video with that token. The video's progress and result
 * arrive on the main thread through handler, where message 0 posts the description and both file
 * URLs through ApiClient. Server success posts an event, shows a toast and finishes two seconds
 * later; a video or server failure opens a retry dialog. Handler codes are 0 uploaded, 1 progress,
 * 2 failure and 3 finish.
 */
package com.dalvizo.copd.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.ExitEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.MediaIntent;
import com.dalvizo.copd.data.QiNiuTokenFromData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.util.AppInfoUtil;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.upload.ImageUploader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import com.logging.log.Logger;

/**
 * 上传视频及信息
 *
 */
public class UploadVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from MediaIntent and used for the file size, the thumbnail, the upload and the local
     * preview.
     */
    private String videoPath;
    private MediaIntent mediaIntent;
    private Bitmap thumbnail;
    /**
     * Passed on unchanged as videoTime to submitVideoInfo.
     */
    private String recordTime;
    private UploadManager videoUploader;
    /**
     * Set only when the asynchronous token request in fetchUploadToken succeeds with code 0; until
     * then it is null, and both upload threads pass it on as it is.
     */
    private String uploadToken;
    private ImageView thumbnailView;
    private EditText descriptionEdit;
    private TextView titleView;
    private TextView backButton;
    private TextView submitButton;
    private BaseDialog progressDialog;
    private ProgressBar uploadProgressBar;
    /**
     * File length in bytes, read once in initData; File.length gives 0 for a missing file. It is
     * sent to the server as a decimal string.
     */
    private long fileSize;
    private String description;
    /**
     * Starts as the empty string, so submitVideoInfo receives "" rather than null when the extra
     * carries no post id.
     */
    private String postId = "";
    private EventPoster eventBusHelper;
    /**
     * Assigned on the upload thread just before the put and read by handler message 0 after
     * completion; each uploadVideo call makes a new key, so a retry uploads the video under a new
     * path.
     */
    private String videoKey;
    /**
     * Fixed once in initData, so every retry reuses the same thumbnail key.
     */
    private String imageKey;
    private byte[] placeholderBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_video_layout);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, after which modifyUserInfoEvent no longer
        // receives events.
        eventBusHelper.unregister(this);
    }

    /**
     * 响应用户信息修改事件，重新读取用户信息
     * @param event 事件
     */
    @Subscribe
    public void modifyUserInfoEvent(ExitEvent event) {
        // userInfo is inherited from BaseActivity; it is reloaded from the first stored
        // UserInfoDbModel row.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.upload_image:
                // Tapping the thumbnail opens the recorded file in an external player.
                if (!TextUtils.isEmpty(videoPath)) {
                    openVideo(videoPath);
                }
                break;
            case R.id.upload_title_btn:
                description = descriptionEdit.getText().toString();
                // Checked here as well, even though the TextWatcher already disables the button
                // while the text is empty.
                if (TextUtils.isEmpty(description)) {
                    showToast("视频描述不能为空");
                    return;
                }
                hideKeyboard(descriptionEdit);//隐藏键盘
                // The network check comes before the progress dialog, so no dialog appears when
                // offline.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(R.string.network_error_text);
                    return;
                }
                startUpload();
                break;
        }
    }

    /**
     * Load data passed from previous activity.
     */
    private void initData() {
        eventBusHelper = new EventPoster();
        eventBusHelper.register(this);
        fetchUploadToken();
        Intent intent = getIntent();
        mediaIntent = (MediaIntent) intent.getSerializableExtra("extra_upload_media");
        // The "extra_upload_media" extra is read without a null check; an empty post id keeps the
        // "" default.
        if (!TextUtils.isEmpty(mediaIntent.getPostId()))
            postId = mediaIntent.getPostId();
        videoPath = mediaIntent.getPath();
        Logger.info("path is " + videoPath);
        recordTime = mediaIntent.getTime();
        placeholderBytes = AppInfoUtil.placeholder;
        File file = new File(videoPath);
        fileSize = file.length();
        // 获取视频的缩略图
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        videoUploader = new UploadManager(ImageUploader.configuration());

        // The key has the form prefix/<current millis>/<uuid>.jpg, and the same key is used for
        // the upload and for the imageUrl sent in message 0.
        imageKey = "ibreathcare/pro/img/android/" +System.currentTimeMillis() + "/" + AppUtils.generateUuid() + ".jpg";
    }

    /**
     * 初始化 UI 组件
     */
    private void initView() {
        //标题
        titleView = (TextView) findViewById(R.id.title_textView);
        backButton = (TextView) findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        thumbnailView = (ImageView) findViewById(R.id.upload_image);
        thumbnailView.setOnClickListener(this);
        thumbnailView.setImageBitmap(thumbnail);
        submitButton = (TextView) findViewById(R.id.upload_title_btn);
        submitButton.setOnClickListener(this);
        submitButton.setText("发给医生");
        titleView.setText("添加描述");
        submitButton.setVisibility(View.VISIBLE);
        descriptionEdit = (EditText) findViewById(R.id.upload_editText);
        descriptionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // The submit button is enabled only while the description is non-empty.
                if (TextUtils.isEmpty(s)) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // Sets the initial state, because the watcher fires only on later changes.
        if (!TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }


    private BaseDialog showProgressDialog() {
        View uploadDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_progress_layout, null);
        final BaseDialog uploadDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        // Stored in a field because handler message 1 updates it; the max of 100 matches percent *
        // 100 there.
        uploadProgressBar = (ProgressBar) uploadDialogView.findViewById(R.id.upload_progress_bar);
        uploadProgressBar.setMax(100);
        uploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key so the dialog cannot be dismissed during the upload; other
                // keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        uploadDialog.setContentView(uploadDialogView);
        uploadDialog.show();
        return uploadDialog;
    }

    private void showUploadFailDialog() {
        View uploadFailView = LayoutInflater.from(this).inflate(R.layout.upload_video_fail_dialog, null);
        final BaseDialog uploadFailDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        // Tapping anywhere on the dialog's root view also dismisses it.
        uploadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFailDialog.dismiss();
            }
        });
        TextView cancel = (TextView) uploadFailView.findViewById(R.id.upload_fail_cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFailDialog.dismiss();
            }
        });
        TextView uploadAgain = (TextView) uploadFailView.findViewById(R.id.upload_fail_again_btn);
        uploadAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFailDialog.dismiss();
                // A retry repeats all of startUpload: a new progress dialog, the thumbnail again
                // and the video under a new key.
                startUpload();
            }
        });
        uploadFailDialog.setContentView(uploadFailView);
        uploadFailDialog.show();
    }

    /**
     * The thumbnail and the video go up at the same time on separate threads; only the video's
     * completion triggers submitVideoInfo, and the thumbnail result is only logged or toasted.
     */
    private void startUpload() {
        progressDialog = showProgressDialog();
        uploadThumbnail(thumbnail);
        uploadVideo(videoPath);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * upload threads are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each URL is the files base URL (the system property copd.files.baseUrl, or
                    // the built-in default) plus its key. The format is always "mp4" and the size
                    // is a byte count, for example 1048576 becomes "1048576".
                    submitVideoInfo(description, "mp4", String.valueOf(fileSize), System.getProperty("copd.files.baseUrl", "https://cdn.copd-app.example/") + videoKey, recordTime,
                            System.getProperty("copd.files.baseUrl", "https://cdn.copd-app.example/") + imageKey, postId);
                    break;
                case 1:
                    // percent runs from 0 to 1; for example 0.42 sets the bar to 42.
                    double percent = (Double) msg.obj;
                    uploadProgressBar.setProgress((int) (percent * 100));
                    break;
                case 2:
                    // The progress dialog is closed first, so the failure dialog replaces it.
                    dismissProgressDialog();
                    showUploadFailDialog();
                    break;
                case 3:
                    finish();
                    break;
            }
        }
    };

    private UpCompletionHandler videoUploadHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {

            if (info.isOK()) {
                handler.sendEmptyMessage(0);
            } else {
                // 上传失败，都显示上传错误。上传失败的提示是在dissmiss Dialog之后
                Logger.info("上传失败");
                // Every failed video upload, whatever the cause, ends in the same retry dialog.
                handler.sendEmptyMessage(2);
            }
        }
    };

    private UploadOptions videoUploadOptions = new UploadOptions(null, null, false,
            new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {

                    // 发送一个进度值
                    handler.sendMessage(handler.obtainMessage(1, percent));
                }
            }, null);
    private UpCompletionHandler imageUploadHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {

            if (info.isOK()) {
                Logger.info("图片上传成功");
            } else {
                // A failed thumbnail only produces a toast and a log; the video submission still
                // goes ahead and still sends the URL built from imageKey.
                showToast("图片上传失败");
                Logger.error("图片上传失败 失败原因：" + info.error);
            }
        }
    };

    private UploadOptions imageUploadOptions = new UploadOptions(null, null, false,
            new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                }
            }, null);


    /**
     * 显示视频
     */
    private void openVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "";
        // The type is chosen by the file extension, ignoring case; for example "clip.MOV" gives
        // "video/mov", and an unknown extension leaves just "video/".
        if (path.toLowerCase().endsWith(".mp4")) {
            type = "mp4";
        } else if (path.toLowerCase().endsWith(".3gp")) {
            type = "3gp";
        } else if (path.toLowerCase().endsWith(".mov")) {
            type = "mov";
        } else if (path.toLowerCase().endsWith(".wmv")) {
            type = "wmv";
        }

        // 兼容Android M以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File file = new File(path);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            // getUriForFile throws IllegalArgumentException if the file is outside the paths
            // configured for this provider authority.
            Uri contentUri = FileProvider.getUriForFile(this, "com.dalvizo.copd.fileProvider", file);

            intent.setDataAndType(contentUri, "video/" + type);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)), "video/" + type);
        }
        startActivity(intent);
    }

    /**
     * 上传视频
     */
    private void uploadVideo(final String path) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                File file = new File(path);
                long time = System.currentTimeMillis();
                videoKey = "ibreathcare/pro/video/android/" + time + "/"
                        + AppUtils.generateUuid() + ".mp4";
                Logger.info("uploadUrl is:" +  videoKey);
                // Runs on its own thread; progress goes through videoUploadOptions and the result
                // through videoUploadHandler.
                videoUploader.put(file, videoKey , uploadToken, videoUploadHandler,
                        videoUploadOptions);
            }
        }).start();

    }

    /**
     * 上传视频的缩略图
     * @param thumbnail 缩略图
     */
    private void uploadThumbnail(final Bitmap thumbnail) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null thumbnail means no image upload at all.
                if (thumbnail == null) {
                    return;
                }
                byte[] thumbData = AppUtils.bitmapToBytes(thumbnail);
                videoUploader.put(thumbData, imageKey, uploadToken, imageUploadHandler, imageUploadOptions);

            }
        }).start();
    }

    /**
     * 获取七牛云的Token
     */
    private void fetchUploadToken() {
        ApiClient.getInstance(this).loadQiniuToken(new Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(Call<QiNiuTokenFromData> call, Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData qiNiuTokenFromData = response.body();
                    // The token is stored only when the response parses to error code 0; other
                    // responses and failures leave it unchanged.
                    if (ParseUtils.parseCode(qiNiuTokenFromData.errorCode) == 0) {
                        uploadToken = qiNiuTokenFromData.token;
                    }
                }
            }

            @Override
            public void onFailure(Call<QiNiuTokenFromData> call, Throwable t) {
            }
        });
    }

    /**
     * 提交视频描述信息到后台
     * @param description 描述
     * @param format 文件格式
     * @param size  文件大小
     * @param url 七牛服务器返回的视频链接
     * @param videoTime 视频录制时间
     * @param imageUrl 视频缩略图链接
     * @param postId post Id
     */
    private void submitVideoInfo(String description, String format, String size, String url, String videoTime,
                                 String imageUrl, String postId) {
        ApiClient.getInstance(this).uploadMedVideo(description, format, size, url, videoTime, imageUrl, postId, new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                if (response.isSuccessful()) {
                    BaseData baseData = response.body();
                    if (ParseUtils.parseCode(baseData.errorCode) == 0) {
                        // Tells other listeners that a video was uploaded before the UI confirms
                        // success.
                        eventBusHelper.postVideoUploaded();
                        dismissProgressDialog();
                        showToast("发送成功，我们会在24小时内与你联系");
                        // The 2000 ms delay keeps the success toast visible before message 3
                        // finishes the activity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(3);
                            }
                        }, 2000);
                    } else {
                        // On a server-side error, message 2 closes the progress dialog and offers
                        // a retry, and the server's errorMsg is shown as a toast.
                        handler.sendEmptyMessage(2);
                        showToast(baseData.errorMsg);
                    }
                } else {
                    showToast(R.string.network_error_text);
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
                showToast(R.string.network_error_text);
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void dismissProgressDialog() {
        // The null check covers calls made before any upload has created a progress dialog.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
