package com.dalvizo.copd.params;

/**
 * 检测支付结果参数
 *
 */
public class GetPayResultParams extends BaseParams{
    //订单号
    public String payId ;
}
