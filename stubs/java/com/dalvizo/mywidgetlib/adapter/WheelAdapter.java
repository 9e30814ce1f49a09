package com.dalvizo.mywidgetlib.adapter;

/**
 * Stand-in for the maker's widget library (com.dalvizo.mywidgetlib, not served): the items a
 * WheelView shows.
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
