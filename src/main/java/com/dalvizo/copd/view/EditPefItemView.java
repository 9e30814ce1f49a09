/*
 * A titled text field that inflates a layout with a title, an EditText and a divider line, and
 * styles them from XML attributes. The two-argument constructor reads the attributes into fields
 * before initView applies them, so the order of those two calls matters. The one-argument
 * constructor skips reading, which leaves every color and maxLength at 0, so it sets no length
 * limit.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

/**
 * 可编辑的设置项
 */

public class EditPefItemView extends RelativeLayout{

    //默认显示
    private TextView titleView;
    //默认显示当前数值
    private EditText valueEdit;
    private String titleText;
    private int titleColor;
    private int hintColor;
    private String hintText;
    private int valueColor;
    private int maxLength;
    private int lineColor;

    public EditPefItemView(Context context) {
        super(context);
        initView(context);
    }

    public EditPefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initView, which reads the fields this fills.
        readAttributes(context, attrs);
        initView(context);
    }

    public void setTitle(String title){
        // A null title is ignored and the current text stays.
        if(title == null)  return;
        titleView.setText(title);
    }

    public void setValue(String value){
        if(value == null){
            return;
        }
        valueEdit.setText(value);
        // Moves the caret to the end of the new text; for example, after setValue("120") it sits
        // at index 3.
        valueEdit.setSelection(valueEdit.getText().length());
    }

    /**
     * Exposes the inner EditText for listeners or settings not wrapped by this view.
     */
    public EditText getEditView(){
        return valueEdit;
    }

    /**
     * 获取当前输入框的数值
     */
    public String getValue(){
        return valueEdit.getText().toString();
    }

    /**
     * 设置输入类型
     */
    public void setInputType(int type){
        valueEdit.setInputType(type);
    }

    public void setTypeface(Typeface typeface){
        valueEdit.setTypeface(typeface);
    }

    private void initView(Context context){
        //通过LayoutInflater 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.edit_pef_item_view, null);

        //编辑框共同的一条直线线条
        View lineView = view.findViewById(R.id.edit_item_line);
        titleView = (TextView)view.findViewById(R.id.edit_item_title);
        valueEdit = (EditText)view.findViewById(R.id.edit_item_value);

        if(!TextUtils.isEmpty(titleText)){
            titleView.setText(titleText);
        }
        if(!TextUtils.isEmpty(hintText)){
            valueEdit.setHint(hintText);
        }

        // A positive maxLength installs a LengthFilter. Zero or the -1 default replaces the
        // filters with an empty array, which also drops any length limit set on the EditText in
        // the layout.
        if(maxLength > 0){
            valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }else{
            valueEdit.setFilters(new InputFilter[0]);
        }

        titleView.setTextColor(titleColor);
        valueEdit.setTextColor(valueColor);
        valueEdit.setHintTextColor(hintColor);

        lineView.setBackgroundColor(lineColor);
        addView(view);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditItemView);

        // Each default applies only when its attribute is absent from the XML.
        valueColor = typedArray.getColor(R.styleable.EditItemView_itemValueColor, 0xff323232);
        titleText = typedArray.getString(R.styleable.EditItemView_itemTitleText);

        titleColor = typedArray.getColor(R.styleable.EditItemView_itemTitleColor, 0xff686868);

        hintText = typedArray.getString(R.styleable.EditItemView_itemHintText);
        hintColor = typedArray.getColor(R.styleable.EditItemView_itemHintColor, getResources().getColor(R.color.black_color_percent_77));

        //分隔线的颜色,
        lineColor = typedArray.getColor(R.styleable.EditItemView_itemLineColor, 0x4cc2c2c2);
        // -1 when the attribute is absent, which initView treats as no limit.
        maxLength = typedArray.getInt(R.styleable.EditItemView_itemMaxLength, -1);

        //回收typearray
        typedArray.recycle();
    }

}
