/*
 * Robolectric tests for the JSONObjectUtil helpers. The safe readers fall back to a default
 * instead of throwing on a missing key, a wrong type or a null object. safeBuildJSONObject returns
 * an empty object for bad or null text. toMap converts nested objects and arrays into Maps and
 * Lists.
 */
package com.pelnonor.sing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONObjectUtilTest {

    @Test
    public void safeReadersFallBackOnMissingKeysWrongTypesAndNull() throws Exception {
        // Here n is a double and b is the string "true", so the asserts exercise type coercion as
        // well as missing keys.
        JSONObject json = new JSONObject("{\"n\":3.7,\"s\":\"x\",\"b\":\"true\",\"o\":{\"k\":1}}");

        // 3.7 read as an int gives 3, so the fraction is dropped. A number read as a string comes
        // back as its text, "3.7".
        assertEquals(3, JSONObjectUtil.safeReadInt(json, "n"));
        assertEquals(-1, JSONObjectUtil.safeReadInt(json, "missing", -1));
        assertEquals("3.7", JSONObjectUtil.safeReadString(json, "n"));
        assertEquals("", JSONObjectUtil.safeReadString(json, "missing"));
        assertTrue(JSONObjectUtil.safeReadBoolean(json, "b"));
        // The string "x" is not a boolean, so the reader falls back to false; "true" in quotes is
        // coerced to true.
        assertFalse(JSONObjectUtil.safeReadBoolean(json, "s"));
        // An object read as an array gives null rather than a default empty array.
        assertNull(JSONObjectUtil.safeReadArray(json, "o"));
        assertEquals(1, JSONObjectUtil.safeReadObject(json, "o").getInt("k"));
        // A null object gives 0, not an exception.
        assertEquals(0, JSONObjectUtil.safeReadLong(null, "n"));
    }

    @Test
    public void badOrMissingTextGivesAnEmptyObject() {
        assertEquals(0, JSONObjectUtil.safeBuildJSONObject("{not json").length());
        assertEquals(0, JSONObjectUtil.safeBuildJSONObject((String) null).length());
    }

    @Test
    public void toMapConvertsNestedObjectsAndArrays() throws Exception {
        // The nested array comes back as a List whose object element is a Map, with numbers kept
        // as Integers.
        Map<String, Object> map = JSONObjectUtil.toMap(new JSONObject("{\"a\":[1,{\"b\":2}]}"));

        List<?> list = (List<?>) map.get("a");
        assertEquals(1, list.get(0));
        assertEquals(2, ((Map<?, ?>) list.get(1)).get("b"));
    }
}
