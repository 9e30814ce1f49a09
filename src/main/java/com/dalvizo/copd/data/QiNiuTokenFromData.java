/*
 * Holds an error code and a token string; does not extend BaseData.
 */
package com.dalvizo.copd.data;

/**
 * 七牛token bean
 */

public class QiNiuTokenFromData {
    public String errorCode;
    public String token;
}
