/*
 * Adds a new-reply count, held as a string, to BaseData's fields.
 */
package com.dalvizo.copd.data;

public class NewReplyCountData extends BaseData{
    public String newReplyCount ;
}
