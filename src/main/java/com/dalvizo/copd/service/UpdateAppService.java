/*
 * Runs one download per intent on the IntentService worker thread, so the blocking OkHttp
 * execute() and the copy loop stay off the UI thread. The file name is written to preferences only
 * after the whole body has been copied. A failed status or any exception is logged and leaves the
 * preference as it was.
 */
package com.dalvizo.copd.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvizo.copd.helper.ExtraKeys;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.util.StorageUtil;
import com.logging.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the newer APK that MainActivity found (extras "apkUrl", "version", "saveFileName") to
 * copdDownload under the storage root, then stores its file name, so the next start offers it.
 */
public class UpdateAppService extends IntentService {

    public UpdateAppService() {
        super("UpdateAppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkUrl = intent.getStringExtra("apkUrl");
        String saveFileName = intent.getStringExtra("saveFileName");
        // Built by plain concatenation, so any separators between the root path, the folder name
        // and saveFileName must already be in those strings.
        File file = new File(StorageUtil.getRootPath() + "copdDownload" + saveFileName);
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).execute();
            if (!response.isSuccessful()) {
                Logger.error("apk download failed: " + response.code());
                return;
            }
            // Creates the target folder if missing; the return value is not checked, so a failure
            // surfaces as an exception from FileOutputStream.
            file.getParentFile().mkdirs();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            response.close();
            PrefsUtil.putValue(this, ExtraKeys.saveFileNameExtra, saveFileName);
        } catch (Exception e) {
            Logger.error("apk download failed: " + e);
        }
    }
}
