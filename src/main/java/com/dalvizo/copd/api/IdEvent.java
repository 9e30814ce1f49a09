/*
 * Immutable: the constructor fixes the id; 0 means the records need no reload.
 */
package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postReloadRecords after a sync that deleted the device's history: id 1 reloads the records.
 */
public class IdEvent {
    private int id;

    public IdEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
