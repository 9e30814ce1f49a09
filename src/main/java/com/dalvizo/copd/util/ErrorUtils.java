/*
 * Picks the toast text for a failure: a non-empty errorMsg from the response wins, otherwise the
 * fixed text for a code is used. Every other method is an alias of one of the two getErrorMessage
 * forms.
 */
package com.dalvizo.copd.util;

import android.text.TextUtils;

import com.dalvizo.copd.data.BaseData;

/**
 * The text a toast shows for a failed call: the server's errorMsg when it sent one, otherwise the
 * canned message for the code.
 */
public class ErrorUtils {
    public static final int REQUEST_FAILED = 1;
    public static final int NETWORK_ERROR = 2;
    /**
     * The remaining constants repeat these three values under other names.
     */
    public static final int NETWORK_ERROR_CODE = NETWORK_ERROR;
    public static final int DEFAULT_ERROR = 3;
    public static final int defaultError = DEFAULT_ERROR;
    public static final int networkError = NETWORK_ERROR;

    public static String getErrorMessage(BaseData data) {
        if (data != null && !TextUtils.isEmpty(data.errorMsg)) {
            return data.errorMsg;
        }
        // A null response or an empty errorMsg gives the DEFAULT_ERROR text, not the network one.
        return getErrorMessage(DEFAULT_ERROR);
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case REQUEST_FAILED:
                return "请求失败，请稍后重试";
            case NETWORK_ERROR:
                return "网络不给力，请检查网络设置";
            // Any code other than 1 and 2, including 3 and 0, gives this general text.
            default:
                return "操作失败，请稍后重试";
        }
    }

    public static String getMessage(BaseData data) {
        return getErrorMessage(data);
    }

    public static String getMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getResponseError(BaseData data) {
        return getErrorMessage(data);
    }

    public static String getErrorText(int code) {
        return getErrorMessage(code);
    }

    public static String getCodeMessage(int code) {
        return getErrorMessage(code);
    }
}
