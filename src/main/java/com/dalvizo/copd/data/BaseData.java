/*
 * Base class giving subclasses here a shared errorCode and errorMsg.
 */
package com.dalvizo.copd.data;

public class BaseData {
    public String errorCode;
    public String errorMsg;
}
