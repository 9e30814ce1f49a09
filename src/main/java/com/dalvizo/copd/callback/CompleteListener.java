/*
 * Declares a single no-argument callback, onComplete, for signalling that work has finished.
 */
package com.dalvizo.copd.callback;

public interface CompleteListener {
    void onComplete();
}
