/*
 * Wraps org.json access so that a malformed input, a null object or a missing key yields a fixed
 * default instead of an exception, and converts JSON trees into plain Java maps and lists. The
 * read helpers share one pattern: a null check, then the typed getter, with JSONException mapped
 * to the default. Because of this, a default result cannot tell an absent key from one holding
 * that value.
 */
package com.pelnonor.sing.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  JSONObjectUtil {

    public static JSONObject safeBuildJSONObject(String value) {
        // A new empty JSONObject is built for every call, so callers never share or mutate a
        // common default.
        return safeBuildJSONObject(value, new JSONObject());
    }

    /**
     * The result is defRet on bad or null text.
     */
    public static JSONObject safeBuildJSONObject(String value, JSONObject defRet) {
        JSONObject jsonObject = defRet;
        try {
            jsonObject = new JSONObject(value);
        } catch (JSONException | NullPointerException e) {

        }
        return jsonObject;
    }

    /**
     * Any exception from the Map constructor, whatever its cause, yields defRet unchanged.
     */
    public static JSONObject safeBuildJSONObject(Map map, JSONObject defRet) {
        JSONObject jsonObject = defRet;
        try {
            jsonObject = new JSONObject(map);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * A null object, a missing key or a value that is not an array all give null.
     */
    public static JSONArray safeReadArray(JSONObject jsonObject, String key) {
        try {
            if(jsonObject == null){
                return null;
            }
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null object, a missing key or a value org.json cannot read as a boolean all give false.
     */
    public static Boolean safeReadBoolean(JSONObject jsonObject, String key) {
        Boolean defRet = false;
        try {
            if(jsonObject == null){
                return defRet;
            }
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            return defRet;
        }
    }

    /**
     * Despite the name this reads and returns a double via getDouble, with 0.0 as the default;
     * org.json also accepts numeric text, so "2.5" gives 2.5.
     */
    public static double safeReadFloat(JSONObject jsonObject, String key) {
        double defRet = 0.0f;
        try {
            if(jsonObject == null){
                return defRet;
            }
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            return defRet;
        }
    }

    public static int safeReadInt(JSONObject jsonObject, String key) {
        return safeReadInt(jsonObject, key, 0);
    }

    /**
     * getInt accepts any number and truncates it, so 3.9 gives 3; non-numeric values give defRet.
     */
    public static int safeReadInt(JSONObject jsonObject, String key, int defRet) {
        try {
            if(jsonObject == null){
                return defRet;
            }
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return defRet;
        }
    }

    /**
     * Failure of any kind gives 0.
     */
    public static long safeReadLong(JSONObject jsonObject, String key) {
        long defRet = 0;
        try {
            if(jsonObject == null){
                return defRet;
            }
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            return defRet;
        }
    }

    public static JSONObject safeReadObject(JSONObject jsonObject, String key) {
        return safeReadObject(jsonObject, key, null);
    }

    /**
     * The two-argument form passes null, so callers of that form must handle a null result.
     */
    public static JSONObject safeReadObject(JSONObject jsonObject, String key, JSONObject defRet) {
        try {
            if(jsonObject == null){
                return defRet;
            }
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            return defRet;
        }
    }

    /**
     * getString turns non-string values into text, so 12 gives "12"; a null object or a missing
     * key gives the empty string.
     */
    public static String safeReadString(JSONObject jsonObject, String key) {
        String RET_EMPTY = "";
        try {
            if(jsonObject == null){
                return RET_EMPTY;
            }
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return RET_EMPTY;
        }
    }

    /**
     * Same reading as the two-argument form, but the caller chooses the fallback.
     */
    public static String safeReadString(JSONObject jsonObject, String key, String defRet) {
        try {
            if(jsonObject == null){
                return defRet;
            }
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return defRet;
        }
    }

    /**
     * Shallow copy: nested JSONObject and JSONArray values are stored as they are, unlike toMap.
     * If get fails for a key, that key maps to null. A null jsonObject is not handled and fails on
     * keys().
     */
    public static Map<String, Object> convertMap(JSONObject jsonObject) {
        Map<String, Object> returnMap = new HashMap<>();
        Iterator<String> its = jsonObject.keys();
        while (its.hasNext()) {
            String key = its.next();
            Object entryValue = null;
            try {
                entryValue = jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            returnMap.put(key, entryValue);
        }
        return returnMap;
    }

    /**
     * Each nested array becomes a List and each nested object becomes a Map through toMap,
     * recursing once per level of nesting; other values, including JSONObject.NULL, are added as
     * they are.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Mutually recursive with toList, so {"a":[1,{"b":2}]} becomes a Map whose "a" holds a List of
     * 1 and a Map with "b" set to 2.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
}
