/*
 * Shows status text in a full-width strip, 20 dp high, pinned to the top of the screen as a
 * separate WindowManager window. The first showText or showTextRes inflates the layout, adds it
 * and sets shown; hide removes it and clears shown, so the next show call inflates and adds a
 * fresh view. The setters do nothing until a first show has found statusText.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.util.DisplayUtil;

/**
 * 蓝牙连接状态显示控制窗口
 */
public class WindowStatusPresenter extends StatusPresenter {

    private WindowManager windowManager;
    private TextView statusText;
    private View view;
    private Context context;
    /**
     * Guards the show methods: a window is added only while this is false.
     */
    private boolean shown = false;

    public WindowStatusPresenter(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    private void addToWindow(){
        view = (View.inflate(context, R.layout.ble_status_global_layout, null));
        shown = true;
        statusText = (TextView) view.findViewById(R.id.ble_global_status);
        int viewHeight = DisplayUtil.getInstance(context).dpToPx(20);
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        // From API 19 (KITKAT) onward TYPE_TOAST is used instead of TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                //宽度充满全屏
                WindowManager.LayoutParams.MATCH_PARENT,
                //高度
                viewHeight,
                //窗口类型
                type,
                //标志位：不获取焦点
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                //透明
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;

        //将view添加到窗口
        windowManager.addView(view, params);
    }

    @Override
    public void hide() {
        // Cleared before removal, so a later show re-adds a window even if removal fails;
        // statusText keeps pointing at the old view, so setBackgroundRes after hide changes a
        // detached view.
        shown = false;
        if (windowManager != null && view != null) {
            try {
                // A null parent means the view was never added. Removing an unattached view
                // throws IllegalArgumentException, which is also caught.
                if (view.getParent() != null)
                    windowManager.removeView(view);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void showText(String text) {
        if (!isShowing()) {
            addToWindow();
        }
        setText(text);
    }

    @Override
    void showTextRes(int resId) {
        if (!isShowing()) {
            addToWindow();
        }
        setTextRes(resId);
    }

    /**
     * Unlike showText, this does not add the window, so before the first show it does nothing.
     */
    public void setText(String text) {
        if (this.statusText == null) return;
        statusText.setText(text);
    }

    public void setTextRes(int resId) {
        if (this.statusText == null) return;
        statusText.setText(resId);
    }

    @Override
    public void setBackgroundRes(int resId) {
        if (this.statusText == null) return;
        statusText.setBackgroundResource(resId);
    }
}
