package com.dalvizo.copd.data;

/**
 * 创建 付费方式 bean
 */

public class CreatePayOrderData extends BaseData{
    public String payId;
    /**
     * Typed Object, so its shape is known only at runtime.
     */
    public Object chargeItem;
}
