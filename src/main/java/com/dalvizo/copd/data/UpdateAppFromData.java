/*
 * Error code and message plus three short-named strings: lk, ve, cd.
 */
package com.dalvizo.copd.data;

public class UpdateAppFromData {
    public String errorCode;
    public String errorMsg;
    public String lk;
    public String ve;
    public String cd;
}
