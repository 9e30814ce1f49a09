package com.dalvizo.copd.api;

/**
 * Posted by the photo preview: the index of the photo removed from the selection.
 */
public class CountEvent {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
