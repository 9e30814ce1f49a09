package com.dalvizo.copd.helper;

import com.b.a.b_2;

/**
 * 保存共享实例
 */
public final class NavigatorHolder {
    /**
     * Created once when the class loads; every getNavigator call returns this same instance.
     */
    private static final b_2 navigator = new b_2();

    public static b_2 getNavigator() {
        return navigator;
    }
}
