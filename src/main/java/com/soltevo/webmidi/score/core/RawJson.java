/*
 * Holds JSON text that Gson writes into output as it is, not as a quoted string, through the
 * attached adapter. Reading a RawJson back throws.
 */
package com.soltevo.webmidi.score.core;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(RawJson.RawJsonAdapter.class)
public class RawJson {

    public String json;

    public RawJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    static class RawJsonAdapter extends TypeAdapter<RawJson> {

        @Override
        public RawJson read(JsonReader in) throws IOException {
            throw new RuntimeException("unsupported for now!");
        }

        @Override
        public void write(JsonWriter out, RawJson value) throws IOException {
            // The text is inserted without being checked, so json must already be valid JSON or
            // the whole output becomes invalid.
            out.jsonValue(value.json);
        }
    }
}
