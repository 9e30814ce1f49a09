/*
 * Serializable holder for pay status, order status and error code, all strings.
 */
package com.dalvizo.copd.data;

import java.io.Serializable;

/**
 * 获取支付 状态 bean
 */

public class GetPayResultFromData implements Serializable {
    public String payStatus;
    public String orderStatus;
    public String errorCode;
}
