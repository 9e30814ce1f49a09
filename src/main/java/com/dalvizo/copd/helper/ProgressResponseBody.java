/*
 * Wraps an OkHttp ResponseBody so that reading its bytes reports progress to a ProgressListener.
 * Content type and length come straight from the wrapped body. source() wraps the wrapped body's
 * source once in a counting ForwardingSource and buffers it, and each read adds its byte count to
 * a running total before calling the listener with that total, the declared length and a done
 * flag.
 */
package com.dalvizo.copd.helper;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import com.dalvizo.copd.callback.ProgressListener;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            // Built on the first call and cached, so every later source() call returns the same
            // buffer and shares one byte counter.
            bufferedSource = Okio.buffer(source(responseBody.source()));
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
                // Fires on every read, including the final -1 read where done is true;
                // contentLength can be -1 when unknown, giving e.g. 400 of -1.
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
