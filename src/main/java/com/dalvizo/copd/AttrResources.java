package com.dalvizo.copd;

/**
 * The custom views' attribute sets, under the name some views use: the same as
 * resource.Styleables.
 */
public class AttrResources {
    public static class Styleables extends com.dalvizo.copd.resource.Styleables {
    }
}
