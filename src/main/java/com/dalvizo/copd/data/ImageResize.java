/*
 * Holds a target width and height as floats for image scaling.
 */
package com.dalvizo.copd.data;

/**
 * 图像缩放 bean
 */

public class ImageResize {
    public float targetWidth;
    public float targetHeight;
}
