/*
 * Converts image size options, maxSize and scaleWidth, to and from JSON with Gson.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.Gson;

public class ImageOptionConfig {

    public int maxSize;

    public int scaleWidth;

    /**
     * Returns null for null or empty input. It also returns null after printing the stack trace of
     * any exception raised while parsing, so callers must check for null.
     */
    static public ImageOptionConfig fromJson(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                return gson.fromJson(json, ImageOptionConfig.class);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

        }
    }

    static public String toJson(ImageOptionConfig config) {
        try {
            Gson gson = new Gson();
            return gson.toJson(config, ImageOptionConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

        }
    }
}
