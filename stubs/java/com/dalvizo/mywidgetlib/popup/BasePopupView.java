package com.dalvizo.mywidgetlib.popup;

import android.content.Context;

import com.dalvizo.mywidgetlib.picker.BasePickerView;

/**
 * Stand-in for the maker's widget library (com.dalvizo.mywidgetlib, not served): the bottom panel
 * that custom popups inflate their layout into.
 */
public class BasePopupView extends BasePickerView {
    public BasePopupView(Context context) {
        super(context);
    }
}
