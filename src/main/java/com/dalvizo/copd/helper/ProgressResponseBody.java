package com.dalvizo.copd.helper;

import d.ae;
import d.w;

import com.dalvizo.copd.callback.ProgressListener;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ae {

    private final ae responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ae responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public w a() {
        return responseBody.a();
    }

    @Override
    public long b() {
        return responseBody.b();
    }

    @Override
    public BufferedSource c() {
        // Built once and cached, so every caller reads the same wrapped source and totalBytesRead
        // is never restarted.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.c()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Called on every read, including the final -1. Chunks of 8192 and 100 bytes
                // report 8192, then 8292, then 8292 again with the last argument true.
                progressListener.onProgress(totalBytesRead, responseBody.b(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
