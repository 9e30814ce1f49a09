/*
 * A two-line label, with an upper and a lower text, inflated from a layout and set up from XML
 * attributes. The attribute constructor reads labels, colors, sizes and a top margin into fields
 * before initView applies them. The plain constructor skips that read, so initView applies null
 * labels and zero colors and sizes. Later setters change the two text views directly.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

/**
 * TextButton
 */
public class TextButton extends RelativeLayout {

    private TextView aboveTextView;
    private TextView belowTextView;
    private String aboveLabel;
    private String belowLabel;
    private int aboveColor;
    private int belowColor;
    private float aboveSize;
    private float belowSize;
    private int belowMargin;
    private Typeface font;

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public TextButton(Context context) {
        super(context);
        initView(context);
    }

    public void setAboveText(String text) {
        // Null or empty strings are ignored and the current text is kept. The int overloads take
        // string resource ids and have no such check.
        if (!TextUtils.isEmpty(text)) {
            aboveTextView.setText(text);
        }
    }

    public void setAboveText(int text) {
        aboveTextView.setText(text);
    }

    public void setBelowText(String text) {
        if (!TextUtils.isEmpty(text)) {
            belowTextView.setText(text);
        }
    }

    public void setBelowText(int text) {
        belowTextView.setText(text);
    }

    /**
     * The value goes straight to setTextColor, so it is a color value, not a resource id, despite
     * the name.
     */
    public void setAboveTextColor(int resId) {
        aboveTextView.setTextColor(resId);
    }

    public void setBelowTextColor(int resId) {
        belowTextView.setTextColor(resId);
    }

    private void initView(Context context) {
        // Only a NullPointerException is caught. On that path font stays null and the lower text
        // keeps the layout's typeface.
        try {
            font = Typeface.createFromAsset(context.getAssets(),"fonts/text_otf.otf");
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.text_btn_layout, null);
        aboveTextView =  (TextView) view.findViewById(R.id.text_btn_above);
        belowTextView = (TextView) view.findViewById(R.id.text_btn_below);

        if (font != null){
            belowTextView.setTypeface(font);
        }

        aboveTextView.setText(aboveLabel);
        aboveTextView.setTextColor(aboveColor);
        // setTextSize with one float argument uses sp units, so the defaults are 16 sp and 10 sp.
        aboveTextView.setTextSize(aboveSize);

        belowTextView.setText(belowLabel);
        belowTextView.setTextColor(belowColor);
        belowTextView.setTextSize(belowSize);
        // A zero margin keeps the inflated layout params. Otherwise they are replaced by
        // LinearLayout params, so the lower text's parent must be a LinearLayout, and the margin
        // is used as raw pixels.
        if (belowMargin != 0){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, belowMargin, 0, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            belowTextView.setLayoutParams(params);
        }

        addView(view);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyTextBtn);
        aboveColor = array.getColor(R.styleable.MyTextBtn_aboveColor, getResources().getColor(R.color.black_color_percent_77));
        belowColor = array.getColor(R.styleable.MyTextBtn_belowColor, getResources().getColor(R.color.black_color_percent_77));
        aboveSize = array.getFloat(R.styleable.MyTextBtn_aboveSize, 16);
        belowSize = array.getFloat(R.styleable.MyTextBtn_belowSize, 10);
        aboveLabel = array.getString(R.styleable.MyTextBtn_aboveText);
        belowLabel = array.getString(R.styleable.MyTextBtn_belowText);
        // Read with getInteger, so the value is a plain number of pixels, not a dimension.
        belowMargin = array.getInteger(R.styleable.MyTextBtn_belowTopMargin, 0);
        array.recycle();
        com.logging.log.Logger.debug("aboveTextSize is:" + aboveSize + " below guide_page_3 size is: " + belowSize);
    }
}
