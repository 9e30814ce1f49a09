/*
 * Abstract status display driven by BleStatusManager; its methods are package-private, so
 * implementations must be in this package.
 */
package com.dalvizo.copd.view;

/**
 * 蓝牙连接状态显示控制代理
 */

public abstract class StatusPresenter {

    /**
     * 设置状态文字
     */
    abstract void showTextRes(int resId);
    abstract void showText(String text);

    /**
     * 设置背景
     */
    abstract void setBackgroundRes(int resId);

    /**
     * 是否显示
     */
    abstract boolean isShowing();

    /**
     * 隐藏
     */
    abstract void hide();


}
