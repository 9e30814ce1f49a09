/*
 * A title bar that inflates a layout with a title, a right-hand image button and a bottom line,
 * styled from XML attributes. readAttributes fills the fields before initView applies them. A
 * color or icon left at 0 keeps whatever the layout defines. The right button always starts hidden
 * and disabled. setRightButtonVisible shows and enables it together, and its taps reach the
 * ClickListener through onClick.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

/**
 * 主页面的title
 */
public class MainTitleView extends RelativeLayout implements View.OnClickListener{

    private Context context;

    private String titleText;

    private float titleSize = 16;

    /**
     * 0 means unset, so initView leaves the layout's color; a fully transparent color given in XML
     * is therefore ignored too.
     */
    private int titleColor = 0;

    /**
     * 0 means no icon attribute, and the layout's own image stays.
     */
    private int rightIconRes = 0;

    private int lineColor = 0;

    private TextView titleView;

    private ImageView rightButton;

    private ImageView titleLine;

    private ClickListener listener;

    public MainTitleView(Context context) {
        super(context);
        initView(context);
    }

    public MainTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public void setRightButtonVisible(boolean visible){
        if(visible){
            rightButton.setVisibility(VISIBLE);
        }else{
            rightButton.setVisibility(GONE);
        }
        // Enabled is kept in step with visibility.
        rightButton.setEnabled(visible);
    }

    public void setOnRightButtonClickListener(ClickListener listener){
        // Null is accepted; onClick checks for it before calling.
        this.listener = listener;
    }

    private void initView(Context context){
        this.context = context;
        //通过LayoutInflater 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.main_title_layout, null);
        titleView = (TextView)view.findViewById(R.id.main_title);
        rightButton = (ImageView)view.findViewById(R.id.right_btn);
        titleLine = (ImageView)view.findViewById(R.id.main_title_line);
        rightButton.setOnClickListener(this);
        //如果有设置标题, 设置标题
        if(!TextUtils.isEmpty(this.titleText)){
            titleView.setText(this.titleText);
        }
        // getDimension returns pixels, so the default of 16 means 16 px, as with the one-argument
        // constructor.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        if(titleColor != 0){
            titleView.setTextColor(titleColor);
        }

        //如果有设置资源图片, 进行设置
        if(rightIconRes != 0){
            rightButton.setImageResource(rightIconRes);
        }
        //如果设置了颜色, 则进行设置
        if(lineColor != 0){
            titleLine.setBackgroundColor(lineColor);
        }
        // Hidden and disabled regardless of attributes, even when an icon was given;
        // setRightButtonVisible(true) must be called to show it.
        rightButton.setEnabled(false);
        rightButton.setVisibility(View.GONE);
        addView(view);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the right button is registered with this listener, so there is a single case.
        switch(id){
            case R.id.right_btn:
                if(listener != null){
                    listener.onRightButtonClick();
                }
                break;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainTView);
        titleText = a.getString(R.styleable.MainTView_mainTitleText);
        // Values written in sp or dp are converted to pixels here; the fallback 16 is taken as
        // pixels.
        titleSize = a.getDimension(R.styleable.MainTView_mainTitleSize, 16);
        titleColor = a.getColor(R.styleable.MainTView_mainTitleColor, 0);
        rightIconRes = a.getResourceId(R.styleable.MainTView_mainRightIcon,0);
        lineColor = a.getColor(R.styleable.MainTView_mainLineColor, 0);
        a.recycle();
    }

    public interface ClickListener{
        void onRightButtonClick();
    }

}
