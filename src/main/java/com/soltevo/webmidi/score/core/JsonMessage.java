/*
 * Gives subclasses compact JSON for sending and indented JSON for toString, both through Gson.
 */
package com.soltevo.webmidi.score.core;

public abstract class JsonMessage {
    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    @Override
    public String toString() {
        return JsonUtils.toPrettyJson(this);
    }
}
