/*
 * RxJava mapping step that turns an ApiResponse envelope into its data payload. Any meta code
 * other than 200 (for example 404) throws an ApiException with that code and message instead.
 */
package com.zenverio.smartpiano.rx;

import com.zenverio.smartpiano.api.ApiException;
import com.zenverio.smartpiano.api.ApiResponse;

import io.reactivex.functions.Function;

/**
 * Response unwrapper
 */
public class ResponseUnwrapper<T> implements Function<ApiResponse<T>, T> {
  @Override
  public T apply(ApiResponse<T> response) throws Exception {
    if (response.meta.code != 200) {
      throw new ApiException(response.meta.code, response.meta.message);
    }
    return response.data;
  }
}
