/*
 * Request parameters for binding a device, identified by device number and MAC address.
 */
package com.dalvizo.copd.params;

public class BindDevParams extends BaseParams {
    public String deviceNO;
    public String deviceMac;

    public BindDevParams(String deviceNO, String deviceMac) {
        this.deviceNO = deviceNO;
        this.deviceMac = deviceMac;
    }
}
