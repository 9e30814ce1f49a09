/*
 * Forwards status messages and backgrounds to a StatusPresenter, which the constructor always sets
 * to a WindowStatusPresenter.
 */
package com.dalvizo.copd.view;

import android.content.Context;

/**
 * 蓝牙连接状态管理器
 */

public class BleStatusManager {

    private StatusPresenter presenter;

    private Context context;

    public BleStatusManager(Context context) {
        this.context = context;
        initPresenter();
    }

    private void initPresenter(){
        presenter = new WindowStatusPresenter(context);
    }

    /**
     * Text is set before the background because the window presenter creates its view on the first
     * text call, and setBackgroundRes does nothing while that view is missing.
     */
    public void showMessage(String msg,int backgroundId){
        presenter.showText(msg);
        presenter.setBackgroundRes(backgroundId);
    }

    public void showMessageRes(int resId, int backgroundId){
        presenter.showTextRes(resId);
        presenter.setBackgroundRes(backgroundId);
    }

    public void hide(){
        presenter.hide();
    }

    public boolean isShowing(){
        return presenter.isShowing();
    }
}
