package com.garsatix.adapter;

/**
 * One sticker thumbnail or image, by its ImageLoader path (e.g. assets://sticker/a_1.png).
 */
public class Sticker {

    private String imagePath;

    public Sticker(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
