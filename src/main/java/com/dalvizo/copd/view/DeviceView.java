/*
 * A device panel that inflates one layout holding a device image, a shadow image, a sync button
 * with a rotating icon and a background, a sync label and a click view. Callers first supply
 * drawable ids through setDeviceStateRes, setSyncBackRes and setSyncIconRes. setDevConnectState
 * and setSyncBtnBack then only pick among those stored ids, which stay 0 until set. A rotate
 * animation and a blink animation are loaded once in initView. They are replayed on the sync icon
 * and on the shadow image, and cleared to stop.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

public class DeviceView extends RelativeLayout{

    private Context context;

    private ImageView deviceImage;

    private ImageView backShadow;

    private TextView stateText;

    private RelativeLayout syncButton;

    private ImageView syncRotateImage;

    /**
     * Loaded in initView and shared by every start; startSyncRotate plays it on syncRotateImage
     * and stopSyncRotate clears it.
     */
    private Animation rotateAnim = null;

    /**
     * Played on backShadow by startBlink and removed by stopBlink.
     */
    private Animation blinkAnim = null;

    /**
     * Drawable shown on deviceImage for connect states 0 and 2, and 0 until setDeviceStateRes is
     * called.
     */
    private int connectedRes;

    /**
     * Drawable shown on deviceImage for connect state 1.
     */
    private int disconnectedRes;

    private ImageView syncBtnBackground;

    /**
     * The four background ids are filled by setSyncBackRes and read only by setSyncBtnBack.
     */
    private int syncIdleBackRes;

    private int syncSuccessBackRes;

    private int syncFailedBackRes;

    private int syncDoneBackRes;

    /**
     * The three icon ids are filled by setSyncIconRes and read only by setSyncBtnBack, which has
     * no separate icon for the done state.
     */
    private int syncIdleIconRes;

    private int syncSuccessIconRes;

    private int syncFailedIconRes;

    //用于设置设备点击监听
    private ImageView clickView;

    private TextView syncText;

    public DeviceView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置连接状态的资源
     * @param connectedRes 连接后的资源
     * @param disconnectedRes 连接断开后的资源
     */
    public void setDeviceStateRes(int connectedRes, int disconnectedRes){
        // Only stores the ids; deviceImage changes on the next setDevConnectState call.
        this.connectedRes = connectedRes;
        this.disconnectedRes = disconnectedRes;
    }

    /**
     * 设置底部装饰资源
     * @param backImgRes 装饰资源id
     */
    public void setBackShadowRes(int backImgRes){
        if(backShadow != null){
            backShadow.setImageResource(backImgRes);
        }
    }

    /**
     * 设置同步按钮背景控件资源
     * @param idle  空闲状态下的资源
     * @param success 同步成功时的资源
     * @param failed  同步失败时的资源
     * @param done 同步成功时的资源
     */
    public void setSyncBackRes(int idle, int success, int failed, int done){
        // Stored only; the background changes on the next setSyncBtnBack call.
        this.syncIdleBackRes = idle;
        this.syncSuccessBackRes = success;
        this.syncFailedBackRes = failed;
        this.syncDoneBackRes = done;
    }

    /**
     * 设置同步按钮的图标资源
     * @param idle 空闲时
     * @param success 同步成功时
     * @param failed 失败时
     */
    public void setSyncIconRes(int idle, int success, int failed){
       // Stored only; the icon changes on the next setSyncBtnBack call.
       this.syncIdleIconRes = idle;
       this.syncSuccessIconRes = success;
       this.syncFailedIconRes = failed;
    }

    /**
     * 设置设备的连接状态
     * @param state 设备的连接状态
     */
    public void setDevConnectState(int state){
        // State 0 shows the connected image with the shadow visible, 1 the disconnected image with
        // the shadow hidden, and 2 the connected image with the shadow hidden; other values change
        // nothing. Visibility only moves between VISIBLE and INVISIBLE, so a shadow set to GONE
        // elsewhere stays GONE, and the hidden shadow keeps its space in the layout.
        switch(state){
            case 0:
                deviceImage.setImageResource(connectedRes);
                if(backShadow.getVisibility() == View.INVISIBLE){
                    backShadow.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                deviceImage.setImageResource(disconnectedRes);
                if(backShadow.getVisibility() == View.VISIBLE){
                    backShadow.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                deviceImage.setImageResource(connectedRes);

                if(backShadow.getVisibility() == View.VISIBLE){
                    backShadow.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * 设置设备监听
      * @param clickListener 监听
     */
    public void setDeviceOnclick(OnClickListener clickListener){
        // The listener goes on the inner clickView image, not on this layout itself, so taps on
        // the sync button do not reach it.
        clickView.setOnClickListener(clickListener);
    }

    /**
     * 设置同步按钮监听
     */
    public void setDeviceSyncOnclick(OnClickListener clickListener){
        syncButton.setOnClickListener(clickListener);
    }

    public void setMyOnclick(OnClickListener clickListener){
        // One listener serves both targets and can tell them apart by the view passed to onClick:
        // clickView or the syncButton layout.
        setDeviceOnclick(clickListener);
        setDeviceSyncOnclick(clickListener);
    }

    /**
     * 设置同步按钮背景及内部按钮状态
     * @param state 同步状态
     */
    public void setSyncBtnBack(int state){
        // 0 uses the idle background and icon and is the only state that starts the rotation. 1
        // uses the success images, 2 the failed ones, 3 the done background with the idle icon,
        // and 4 the idle images. States 1 to 4 stop the rotation, and unlisted values change
        // nothing.
        switch (state){
            case 0:
                syncBtnBackground.setImageResource(syncIdleBackRes);
                syncRotateImage.setImageResource(syncIdleIconRes);
                startSyncRotate();
                break;
            case 1:
                syncBtnBackground.setImageResource(syncSuccessBackRes);
                syncRotateImage.setImageResource(syncSuccessIconRes);
                stopSyncRotate();
                break;
            case 2:
                syncBtnBackground.setImageResource(syncFailedBackRes);
                syncRotateImage.setImageResource(syncFailedIconRes);
                stopSyncRotate();
                break;
            case 3:
                syncBtnBackground.setImageResource(syncDoneBackRes);
                syncRotateImage.setImageResource(syncIdleIconRes);
                stopSyncRotate();
                break;
            case 4:
                syncBtnBackground.setImageResource(syncIdleBackRes);
                syncRotateImage.setImageResource(syncIdleIconRes);
                stopSyncRotate();
                break;
        }
    }

    /**
     * 开始同步旋转
     */
    public void startSyncRotate(){
        // setSyncBtnBack starts this for state 0 only; every other listed state stops it.
        syncRotateImage.startAnimation(rotateAnim);
    }

    /**
     * 停止同步旋转
     */
    public void stopSyncRotate(){
        // Clearing the animation returns the icon to its unrotated position.
        syncRotateImage.clearAnimation();
    }

    /**
     * 开始闪动
     */
    public void startBlink(){
        backShadow.startAnimation(blinkAnim);
    }

    public void setSyncTextDisplay(int strResId){
        // Takes a string resource id rather than text.
        syncText.setText(strResId);
    }

    /**
     * 停止闪动
     */
    public void stopBlink(){
        backShadow.clearAnimation();
    }

    private void initView(Context context){
        this.context = context;

        //加载动画集
        rotateAnim = AnimationUtils.loadAnimation(this.context, R.anim.rotate);
        //匀速旋转
        LinearInterpolator interpolator = new LinearInterpolator();
        // A linear interpolator keeps each turn at constant speed, so repeated turns join without
        // slowing at the ends.
        rotateAnim.setInterpolator(interpolator);
        //初始化闪动动画集
        blinkAnim = AnimationUtils.loadAnimation(this.context, R.anim.blinck);

        //通过LayoutInflater 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.device_layout, null);
        deviceImage = (ImageView)view.findViewById(R.id.record_dev_img);
        backShadow = (ImageView)view.findViewById(R.id.record_dev_back_image);
        stateText = (TextView)view.findViewById(R.id.record_dev_state_text);
        syncRotateImage = (ImageView)view.findViewById(R.id.record_sync_dev_btn_rotate);
        syncButton = (RelativeLayout)view.findViewById(R.id.record_dev_sync_dev_btn);
        syncBtnBackground = (ImageView)view.findViewById(R.id.record_sync_btn_ground);
        //初始化内部点击视图
        clickView = (ImageView)view.findViewById(R.id.record_dev_click);

        syncText = (TextView)view.findViewById(R.id.record_sync_textView);

        // The layout was inflated with a null parent, so its root is added here with default
        // layout params.
        addView(view);
    }

}
