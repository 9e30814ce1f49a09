package com.dalvizo.copd.params;

/**
 * 更新app参数
 */
public class UpdateAppParams extends BaseParams {

    /**
     * 子渠道包号
     */
    public String tvc;
}
