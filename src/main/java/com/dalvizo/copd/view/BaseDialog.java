/*
 * Dialog base that keeps its context and applies a cancel-on-touch-outside flag in onCreate;
 * subclasses are expected to fill contentView before findView is used.
 */
package com.dalvizo.copd.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class BaseDialog extends Dialog {
    protected Context context;
    protected View contentView;
    /**
     * Defaults to true and is read only in onCreate, so changing it after the dialog is first
     * created has no effect.
     */
    private boolean cancelableOnTouchOutside = true;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(cancelableOnTouchOutside);
    }

    public void setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
    }

    protected <T extends View> T findView(int id){
        return (T) contentView.findViewById(id);
    }
}
