/*
 * Describes one call into the page. Gson writes the method name, sequence number and arguments
 * under the keys given, and seq is 0 unless setSeq is called. The transient callback is left out
 * of the JSON and stays on the Java side to receive the script's result. Each setter returns this,
 * so calls chain.
 */
package com.soltevo.webmidi.score.core.invoke;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;
import com.soltevo.webmidi.score.interfaces.Callback;

import java.util.List;

public class NativeInvokeRequest extends JsonMessage {
    @SerializedName("method")
    private String method;
    @SerializedName("seq")
    private int seq;

    @SerializedName("args")
    private List<?> args;

    private transient Callback callback;

    public Callback getCallback() {
        return callback;
    }

    public NativeInvokeRequest setArgs(List<?> args) {
        this.args = args;
        return this;
    }

    public NativeInvokeRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public NativeInvokeRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public NativeInvokeRequest setSeq(int seq) {
        this.seq = seq;
        return this;
    }
}
