/*
 * Holds a single tab code, read by subscribers through getCode.
 */
package com.dalvizo.copd.api;

/**
 * Asks the main screen to show the tab its code names.
 */
public class CodeEvent {
    private int code;

    public int getCode() {
        return code;
    }
}
