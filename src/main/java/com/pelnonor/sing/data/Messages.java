/*
 * Plain data holders: Result carries a numeric code, a message and a string payload, and
 * TextMessage wraps a single string.
 */
package com.pelnonor.sing.data;

public interface Messages {

  class Result {
    public int code;
    public String message;
    public String data;

    public Result(int resultCode, String errorMessage, String resultDataInfo) {
      code = resultCode;
      message = errorMessage;
      data = resultDataInfo;
    }
  }


  class TextMessage {
    public String value;

    public TextMessage(String value) {
      this.value = value;
    }

  }
}
