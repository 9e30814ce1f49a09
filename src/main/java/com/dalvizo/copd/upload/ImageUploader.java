/*
 * Uploads local files to Qiniu one at a time, starting each put from the completion handler of the
 * one before. The keys list is also the progress count: its size is the index of the next file, so
 * keys stays in step with paths. The caller hears exactly once: onSuccess with every key in order,
 * or onFailure for the first file that fails. After a failure nothing more is sent, and earlier
 * uploads stay where they are.
 */
package com.dalvizo.copd.upload;

import android.content.Context;

import com.dalvizo.copd.util.AppUtils;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads photos to Qiniu one after another and hands back their keys, or the first failure.
 */
public class ImageUploader {

    public interface UploadCallback {
        void onSuccess(ArrayList<String> results);

        void onFailure(ResponseInfo errorInfo, JSONObject response);
    }

    /**
     * Built once per uploader, so copd.upload.host is read when the ImageUploader is created, not
     * on each upload.
     */
    private final UploadManager uploadManager = new UploadManager(configuration());

    public ImageUploader(Context context) {
    }

    public void upload(String token, List<String> paths, UploadCallback callback) {
        uploadNext(token, paths, new ArrayList<String>(), callback);
    }

    private void uploadNext(final String token, final List<String> paths, final ArrayList<String> keys,
                            final UploadCallback callback) {
        // Finished when every path has a key; an empty list reaches onSuccess at once, before
        // upload returns.
        if (keys.size() == paths.size()) {
            callback.onSuccess(keys);
            return;
        }
        // The millisecond time plus a UUID keeps keys apart even for files sent within the same
        // millisecond.
        String key = "sampleapp/pro/img/android/" + System.currentTimeMillis() + "/" + AppUtils.generateUuid() + ".jpg";
        uploadManager.put(new File(paths.get(keys.size())), key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    keys.add(key);
                    uploadNext(token, paths, keys, callback);
                } else {
                    callback.onFailure(info, response);
                }
            }
        }, null);
    }

    /**
     * Where every upload of the app goes: the host:port named by the system property copd.upload.host
     * (over http, without Qiniu's upload statistics), else Qiniu's cloud.
     */
    public static Configuration configuration() {
        String host = System.getProperty("copd.upload.host");
        if (host == null) {
            return new Configuration.Builder().build();
        }
        // These Qiniu settings are static, so once a host is set they stay off for every later
        // upload in the process.
        Config.isRecord = false;
        Config.isUpload = false;
        return new Configuration.Builder().zone(new FixedZone(new String[]{host})).useHttps(false).build();
    }
}
