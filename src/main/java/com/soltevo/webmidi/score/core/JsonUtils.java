/*
 * Shares two Gson instances, one compact and one pretty-printing. Reading always uses the compact
 * one, as layout does not matter when parsing.
 */
package com.soltevo.webmidi.score.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class JsonUtils {

    private static Gson compactGson = new GsonBuilder().create();

    private static Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

    public static <T> T fromJson(String json, Type type) {
        return compactGson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return compactGson.toJson(obj);
    }

    public static String toPrettyJson(Object obj) {
        return prettyGson.toJson(obj);
    }
}
