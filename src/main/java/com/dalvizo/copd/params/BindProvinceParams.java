package com.dalvizo.copd.params;

/**
 * 获取省份请求参数
 *
 */
public class BindProvinceParams extends BaseParams {
    /**
     * 排序方式,前端写死填 1
     */
    public String orderBy;
}
