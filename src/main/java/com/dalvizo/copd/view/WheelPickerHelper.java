/*
 * Keeps a root view, finds a WheelView in it when items arrive, and reads back the selection as
 * the list entry at the wheel's current index.
 */
package com.dalvizo.copd.view;

import android.view.View;

import com.dalvizo.copd.R;
import com.dalvizo.mywidgetlib.adapter.ListWheelAdapter;
import com.dalvizo.mywidgetlib.lib.WheelView;

import java.util.ArrayList;

public class WheelPickerHelper {
    private WheelView wheel;
    private ArrayList<String> items;
    private View rootView;

    public WheelPickerHelper(View view) {
        setView(view);
    }

    public void setView(View view) {
        this.rootView = view;
    }

    /**
     * The wheel is found here, so setCyclic and setTextColors need a prior call; itemIndex 1 with
     * a two-item list starts on the second entry.
     */
    public void setItems(int itemIndex, ArrayList<String> list) {
        wheel = (WheelView) this.rootView.findViewById(R.id.gender_wheelView);
        wheel.setCurrentItem(itemIndex);
        this.items = list;
        ListWheelAdapter<String> wheelAdapter = new ListWheelAdapter<>(items);
        wheel.setAdapter(wheelAdapter);
    }

    public void setCyclic(boolean isCyclic) {
        wheel.setCyclic(isCyclic);
    }

    /**
     * A null or empty list gives "" without touching the wheel; otherwise the current index must
     * be inside the list.
     */
    public String getSelectedItem() {
        if (items != null && items.size() > 0) {
            return items.get(wheel.getCurrentItem());
        }
        return "";
    }

    public void setTextColors(int centerColor, int outColor) {
        // centerColor is the centred item and outColor the outer items.
        wheel.setTextColorCenter(centerColor);
        wheel.setTextColorOut(outColor);
    }
}
