package com.garsatix.json;

import java.util.List;

/**
 * Collage designs read by Gson from assets/Collage.json. Each family holds the designs for one
 * image count; a design is a flat list of layouts, a parent always before its children.
 */
public class Collage {

    private List<CollageBean> collage;

    public List<CollageBean> getCollage() {
        return collage;
    }

    public static class CollageBean {

        /** Number of photo cells in each design of this family. */
        private int size;
        private List<List<ArrayBean>> array;

        public int getSize() {
            return size;
        }

        public List<List<ArrayBean>> getArray() {
            return array;
        }

        /**
         * One LinearLayout of a design. parentId -1 puts it at the top level; cMask makes it a
         * photo cell. width and height are LayoutParams values, margin the cell's gap factors
         * (left, top, right, bottom).
         */
        public static class ArrayBean {

            private int id;
            private int parentId;
            private boolean cMask;
            private int width;
            private int height;
            private int weight;
            private int orientation;
            private int weightSum;
            private List<Double> margin;

            public int getId() {
                return id;
            }

            public int getParentId() {
                return parentId;
            }

            public boolean isCMask() {
                return cMask;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public int getWeight() {
                return weight;
            }

            public int getOrientation() {
                return orientation;
            }

            public int getWeightSum() {
                return weightSum;
            }

            public List<Double> getMargin() {
                return margin;
            }
        }
    }
}
