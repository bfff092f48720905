package com.norvatra.spike.app.models;

/**
 * Width and height of an image, in pixels.
 */
public class Dimension {

    public int width;
    public int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
