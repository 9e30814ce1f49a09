package com.dalvizo.copd.resource;

import com.dalvizo.copd.R;

/**
 * The custom views' attribute sets (res/values/attrs.xml), read by position.
 */
public class Styleables {
    public static final int[] EditItemView = R.styleable.EditItemView;
    public static final int[] MainTView = R.styleable.MainTView;
    public static final int[] MyMenuItem = R.styleable.MyMenuItem;
    public static final int[] MyTextBtn = R.styleable.MyTextBtn;
}
