package com.pelnonor.sing.google;

/**
 * Answer of GooglePaymentHandler.checkCurrencyCodeWithCallBack: code 1 with the currency code, or
 * code 0 with an error message.
 */
public interface CurrencyCallback {
    void onResult(int code, String message);
}
