/*
 * Reports progress as a count against a total, with a flag that marks completion.
 */
package com.dalvizo.copd.callback;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean isDone);
}
