/*
 * A menu entry that inflates a layout with an icon and a title, extending AutoRelativeLayout from
 * the autolayout library. The two-argument constructor reads the title and icon from XML before
 * initView applies them. The one-argument constructor leaves the title null and the icon 0, so the
 * layout's own contents show.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * 我的菜单项
 */

public class MenuItemView extends AutoRelativeLayout{

    private Context context;

    private String titleText;

    private int iconRes;

    private TextView titleView;

    private ImageView iconView;

    public MenuItemView(Context context) {
        super(context);
        initView(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Delegates unchanged to AutoRelativeLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView(Context context){
        this.context = context;
        //通过LayoutInflater 加载布局
        View view = LayoutInflater.from(this.context).inflate(R.layout.home_menu_item, null);
        iconView = (ImageView)view.findViewById(R.id.m_item_icon);
        titleView = (TextView)view.findViewById(R.id.m_item_text);
        if(!TextUtils.isEmpty(this.titleText)){
            titleView.setText(this.titleText);
        }
        // iconRes is -1 when the attribute is absent and 0 with the one-argument constructor; only
        // a positive id is applied.
        if(this.iconRes > 0){
            iconView.setImageResource(this.iconRes);
        }
        addView(view);

    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyMenuItem);
        titleText = typedArray.getString(R.styleable.MyMenuItem_menuTitle);
        iconRes = typedArray.getResourceId(R.styleable.MyMenuItem_menuIcon, -1);
    }

}
