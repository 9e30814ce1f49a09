/*
 * Adds an id string to BaseData's error fields.
 */
package com.dalvizo.copd.data;

public class SaveCatData  extends BaseData {
    public String  id;
}
