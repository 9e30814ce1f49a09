package com.dalvizo.copd.params;

/**
 * 修改信息请求参数
 *
 */
public class ModifyBaseNewParams extends BaseParams{

    /**
     *修改头像
     */
    public String avatar;
    /**
     *用户姓名
     */
    public String fullname;
    /**
     *修改性别(1男0女)
     */
    public String gender;
    /**
     * 出生日期
     */
    public String birthday;
    /**
     *修改身高 ;
     */
    public String height;
    /**
     *修改体重;
     */
    public String  weight;
}
