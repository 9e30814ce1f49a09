/*
 * A tappable on/off switch that inflates a layout holding one image and shows its state through
 * that image's selected flag. The switchOn field is the single source of state. setSwitchOn writes
 * it from code without notifying anyone. A tap on the image flips it, updates the selected flag
 * and reports the new value to the registered SwitchListener.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvizo.copd.R;

/**
 * 提醒页面的开启或者关闭相关时间的视图
 */
public class DeviceSetAlarmSwitchView extends RelativeLayout{

    private boolean switchOn = false;

    private SwitchListener listener;

    private ImageView switchImage;

    public DeviceSetAlarmSwitchView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceSetAlarmSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceSetAlarmSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnSwitchViewClickListener(SwitchListener listener){
        // A null listener is ignored, so any listener registered earlier stays in place.
        if(listener == null) return;
        this.listener = listener;
    }

    /**
     * Only changes the state and the image; the listener is not called, so only taps are reported.
     */
    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
        //开关状态通过选中状态显示
        switchImage.setSelected(switchOn);
    }

    private void initView(Context context){
        //通过LayoutInflater 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.device_set_alarm_swith_layout, null);
        switchImage = (ImageView) view.findViewById(R.id.device_set_alarm_swith_layout_iv);
        //初始显示
        switchImage.setSelected(switchOn);
        switchImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is flipped first so the image and the listener both get the new value;
                // for example, a tap while off selects the image and passes true to
                // onSwitchChanged.
                switchOn = !switchOn;
                //开关状态通过选中状态显示
                switchImage.setSelected(switchOn);
                listener.onSwitchChanged(switchOn);
            }
        });
        // The layout was inflated with a null parent, so it is added here with default layout
        // params.
        addView(view);
    }

    public static interface SwitchListener{
        void onSwitchChanged(boolean isOpen);
    }
}
