/*
 * Collects the key strings used for the smooth URL, new SLD version and save-file-name values.
 */
package com.dalvizo.copd.helper;

public class ExtraKeys {
    /**
     *加速器地址使用的key
     */
    public static String smoothUrlExtra = "extra_smooth_url";


    /**
     *   是否是新的加速器版本 使用的key
     */
    public static String newSldVersionExtra = "extra_new_sld_version";

    /**
     *   保存文件名使用的key
     */
    public static String saveFileNameExtra = "saveFileName";


}
