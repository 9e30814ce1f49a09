/*
 * A mutable holder: the preview calls setIndex before posting, and the index is 0 until then.
 */
package com.dalvizo.copd.api;

/**
 * Posted by the photo preview: the index of the photo removed from the selection.
 */
public class CountEvent {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
