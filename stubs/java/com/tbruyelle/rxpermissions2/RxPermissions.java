// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which is not served, on the real RxJava 2.
// It answers from the permissions the app holds now: it shows no system permission dialog, so a
// permission not yet granted answers false.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One answer: whether all the permissions are granted. */
    public Observable<Boolean> request(String... permissions) {
        // No permissions answers true here; RxPermissions throws IllegalArgumentException.
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}
