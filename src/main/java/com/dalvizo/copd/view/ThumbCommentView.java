/*
 * A compact icon-plus-count item. The constructor inflates the layout and applies the asset font
 * to the count text, and the setters swap the icon or the count afterwards.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

/**
 * DES : 包含点赞和评论基本布局
 */
public class ThumbCommentView extends RelativeLayout{


    private RelativeLayout container;
    private ImageView imageView;
    private TextView countView;

    private Typeface font;
    private Context context;

    public ThumbCommentView(Context context) {
        super(context);
        // Both constructors store the context before initView; the attributes passed to the second
        // are not read.
        this.context = context;
        initView(context);
    }

    public ThumbCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public void setTcResource(int imageId){
        imageView.setImageResource(imageId);
    }

    /**
     * The int overload takes a string resource id; pass a String for a literal number.
     */
    public void setTcText(int id){
        countView.setText(id);
    }

    public void setTcText(String content){
        countView.setText(content);
    }

    private void initView(Context context){
        // The asset font is loaded on every construction with no error handling, so the asset must
        // exist for the view to be created.
        font = Typeface.createFromAsset(context.getAssets(),"fonts/text_otf.otf");
        View view = LayoutInflater.from(context).inflate(R.layout.thumb_comment_item, null);
        container = (RelativeLayout) view.findViewById(R.id.tc_relative);
        imageView = (ImageView) view.findViewById(R.id.tc_image_view);
        countView = (TextView) view.findViewById(R.id.tc_count_view);
        countView.setTypeface(font);
        addView(view);
    }

}
