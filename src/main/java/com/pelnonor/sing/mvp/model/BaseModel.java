/*
 * Wraps a JSON reply as a data payload plus a meta block holding a code and a message.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;

public class BaseModel<T> {

    static public class Meta {

        @SerializedName("code")
        private int code;

        @SerializedName("msg")
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    @SerializedName("data")
    private T data;

    @SerializedName("meta")
    private Meta meta;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return meta != null ? meta.getMsg() : "";
    }

    public int getErrorCode() {
        return meta != null ? meta.getCode() : -1;
    }

    /**
     * Code 0 is the only success. A reply with no meta fails here, gives -1 from getErrorCode and
     * gives an empty message.
     */
    public  boolean isFail() {
        return meta == null || meta.getCode() != 0;
    }
}
