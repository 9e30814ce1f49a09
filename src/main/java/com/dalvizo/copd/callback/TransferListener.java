/*
 * Callbacks for a transfer: status changes, data with a buffer, errors, retry counts and aborts.
 */
package com.dalvizo.copd.callback;

public interface TransferListener {
    void onStatus(int status);

    void onData(int data, byte[] buffer);

    void onError(int status);

    void onRetry(int times);

    void onAbort(int bytes);

}
