package com.dalvizo.copd.helper;

import com.squareup.otto.Bus;

/**
 * 保存共享实例
 */
public final class NavigatorHolder {
    /**
     * Created once when the class loads; every getBus call returns this same instance.
     */
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
