package com.pelnonor.sing.zhsPay.code.browser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class JsonUtils {
    private static Gson gson = new GsonBuilder().create();
    private static Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * 从 json 解析成对象。
     *
     * @param json json 字符串。
     * @param type 相应类型。
     * @param <T>  泛型类型。
     * @return 泛型类型对象。
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * 从对象转化为 json 字符串。
     *
     * @param object 指定对象。
     * @return json 字符串。
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 从对象转化为 json 字符串。
     *
     * @param object 指定对象。
     * @return json 字符串。
     */
    public static String toPrettyJson(Object object) {
        return prettyGson.toJson(object);
    }
}
