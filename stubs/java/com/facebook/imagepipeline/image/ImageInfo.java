package com.facebook.imagepipeline.image;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): the size of a loaded image.
 */
public class ImageInfo {
    private final int width;
    private final int height;

    /**
     * Fresco's ImageInfo is an interface.
     */
    public ImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
