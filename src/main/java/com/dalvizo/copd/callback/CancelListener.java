/*
 * Declares a single no-argument callback, onCancel, for cancellation notices.
 */
package com.dalvizo.copd.callback;

public interface CancelListener {

    void onCancel();
}
