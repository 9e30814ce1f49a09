/*
 * Plain holder with public fields and no checks; images may be null until set, and cover is a
 * single Image kept apart from the list.
 */
package com.dalvizo.copd.imageselecter.bean;

import java.util.List;

/**
 * A folder of pictures on the device: its name, path, cover and pictures.
 */
public class ImageFolder {
    public String name;
    public String path;
    public Image cover;
    public List<Image> images;

    public static class Image {
        public String path;

        public Image(String path) {
            this.path = path;
        }
    }
}
