/*
 * Shows a titled value row with a divider, where a separate hint text view stands in for a
 * placeholder while the value is empty. The attribute constructor reads the title, hint and colors
 * first. initView then inflates the layout and applies them. A text watcher on the value view
 * keeps the hint in step with later edits.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

public class SelectPefItemView extends RelativeLayout {

    private TextView titleView;
    private TextView valueView;

    private String title;
    private int titleColor;

    private int hintColor;
    private String valueHint;
    private TextView valueHintView;

    private int valueColor;
    private int lineColor;

    public SelectPefItemView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * readAttributes must run before initView, which applies the fields it fills. The one-argument
     * constructor skips it, leaving title and hint null and every color field at 0.
     */
    public SelectPefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * A null title or value is ignored and the current text is kept.
     */
    public void setTitle(String text) {
        if (text == null) {
            return;
        }
        titleView.setText(text);
    }

    public void setValue(String value) {
        if (value == null) {
            return;
        }
        valueView.setText(value);
    }

    /**
     * Exposes the value view so callers can attach their own listeners directly.
     */
    public TextView getEditView() {
        return valueView;
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setTypeface(Typeface typeface) {
        valueView.setTypeface(typeface);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_pef_item_view, null);
        View divider = view.findViewById(R.id.edit_item_line);
        titleView = (TextView) view.findViewById(R.id.edit_item_title);
        valueView = (TextView) view.findViewById(R.id.edit_item_value);
        valueHintView = (TextView) view.findViewById(R.id.edit_item_value_hint);
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty value shows the hint. If no hint was configured, the hint view keeps
                // its current text, which is empty once a value has been typed.
                if (s.length() <= 0) {
                    if (!TextUtils.isEmpty(valueHint)) {
                        valueHintView.setText(valueHint);
                    }
                } else {
                    valueHintView.setText("");
                }
            }
        });
        // Only non-empty attributes replace the layout's own title and hint.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(valueHint)) {
            valueHintView.setText(valueHint);
        }
        titleView.setTextColor(titleColor);
        valueView.setTextColor(valueColor);
        valueHintView.setTextColor(hintColor);
        divider.setBackgroundColor(lineColor);
        addView(view);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by their indexes in the EditItemView styleable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EditItemView);
        // Each getColor falls back to the given default when the attribute is absent from the XML.
        valueColor = array.getColor(R.styleable.EditItemView_itemValueColor, 0xff323232);
        title = array.getString(R.styleable.EditItemView_itemTitleText);
        titleColor = array.getColor(R.styleable.EditItemView_itemTitleColor, 0xff686868);
        valueHint = array.getString(R.styleable.EditItemView_itemHintText);
        hintColor = array.getColor(R.styleable.EditItemView_itemHintColor, getResources().getColor(R.color.black_color_percent_77));
        lineColor = array.getColor(R.styleable.EditItemView_itemLineColor, 0x4cc2c2c2);
        // Must come after the last read; the array cannot be read once recycled.
        array.recycle();
    }
}
