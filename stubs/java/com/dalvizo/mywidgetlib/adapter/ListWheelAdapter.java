package com.dalvizo.mywidgetlib.adapter;

import java.util.List;

/**
 * Stand-in for the maker's widget library (com.dalvizo.mywidgetlib, not served): a wheel over a
 * list.
 */
public class ListWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ListWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }
}
