/*
 * Adds only a city id to the shared BaseParams request fields.
 */
package com.dalvizo.copd.params;

public class HosParams extends BaseParams {
    public String cityId;//城市id
}
