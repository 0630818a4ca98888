package com.garsatix.json;

import java.util.List;

/**
 * Mirror layouts read by Gson from res/raw/mirror.json: an orientation and, per image view, the
 * rotations that flip it.
 */
public class Mirror2DResp {

    public List<Mirror> mirrors;

    public static class Mirror {
        public int orientation;
        public List<Image> images;
    }

    /** rotationX and rotationY of one view, in degrees. */
    public static class Image {
        public float x;
        public float y;
    }
}
