/*
 * Gson-mapped envelope for each API reply: a meta block holding a status code and message, plus a
 * payload of type T under "data".
 */
package com.zenverio.smartpiano.api;

import com.google.gson.annotations.SerializedName;

/**
 * Generic API response
 */
public class ApiResponse<T> {
  @SerializedName("meta")
  public ApiMeta meta;

  @SerializedName("data")
  public T data;

  public static class ApiMeta {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;
  }
}
