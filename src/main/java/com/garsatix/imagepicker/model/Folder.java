package com.garsatix.imagepicker.model;

import java.util.ArrayList;

/**
 * A media store folder (bucket) and its images, newest first.
 */
public class Folder {

    public final String name;
    public final ArrayList<Image> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }
}
