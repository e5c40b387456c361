/*
 * Gson model of a page JSON: a background colour plus one image with size, position and sources;
 * srcLandscapeIpad reads the "src_landscape_ipad" key.
 */
package com.beldelix.lol3dbook.data.entity;

import com.google.gson.annotations.SerializedName;

public class JsonPage {
    public Page page;

    public static class Page {
        public String bgcolor;
        public Image image;
    }

    public static class Image {
        public int w;
        public int h;
        public int x;
        public int y;
        public String src;
        @SerializedName("src_landscape_ipad")
        public String srcLandscapeIpad;
    }
}
