/*
 * Adds only a device type string to the shared BaseParams fields.
 */
package com.dalvizo.copd.params;

public class RemoveBindDevParams extends BaseParams {
    public String deviceType;
}
