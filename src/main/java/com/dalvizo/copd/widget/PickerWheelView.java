/*
 * Drives a non-cyclic WheelView from a list of strings and turns its index callbacks into
 * index-and-text callbacks for one OnSelectListener. The wheel's item-selected callback feeds
 * onSelect. onTouchEvent compares the current item before and after each touch event to feed
 * onSelecting. Both paths look the text up in the list last given to setData and skip indexes past
 * its end.
 */
package com.dalvizo.copd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvizo.mywidgetlib.adapter.ListWheelAdapter;
import com.dalvizo.mywidgetlib.lib.WheelView;

import java.util.ArrayList;

/**
 * A wheel of strings: the item in the middle is the selection. onSelecting reports each item
 * passing the middle while it turns, onSelect the item it settles on.
 */
public class PickerWheelView extends WheelView {
    private ArrayList<String> data = new ArrayList<>();
    private OnSelectListener listener;

    public PickerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCyclic(false);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (listener != null && index < data.size()) listener.onSelect(index, data.get(index));
            }
        });
    }

    public void setData(ArrayList<String> data) {
        // The list is kept as passed, not copied, so later changes to it are seen by the text
        // lookups.
        this.data = data;
        setAdapter(new ListWheelAdapter<>(data));
    }

    public void updateData(ArrayList<String> data) {
        setData(data);
    }

    public void setDefault(int index) {
        setCurrentItem(index);
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    public int getSelected() {
        return getCurrentItem();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The item is read on both sides of the superclass handling, so onSelecting fires only for
        // an event that moved the selection, once per such event.
        int before = getCurrentItem();
        boolean handled = super.onTouchEvent(event);
        int now = getCurrentItem();
        if (listener != null && now != before && now < data.size()) listener.onSelecting(now, data.get(now));
        return handled;
    }

    public interface OnSelectListener {
        void onSelect(int index, String text);

        void onSelecting(int index, String text);
    }
}
