package com.pelnonor.sing.zhsPay.flutterHandler;

import com.pelnonor.sing.interaction.CallFlutter;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells Flutter how the pay page ended: paid, left unpaid, or the login had expired.
 */
public class PayH5NativeHandler {
    static final String METHOD = "pay_h5_result";

    public static void toLogin() {
        send("toLogin");
    }

    public static void paySuccess() {
        send("paySuccess");
    }

    public static void payCancel() {
        send("payCancel");
    }

    private static void send(String result) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        CallFlutter.getInstance().callFlutterNativeMethod(METHOD, params);
    }
}
