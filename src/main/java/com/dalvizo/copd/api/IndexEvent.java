/*
 * Carries one int index, fixed by the constructor.
 */
package com.dalvizo.copd.api;

/**
 * Posted after a device payment went through.
 */
public class IndexEvent {
    private int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
