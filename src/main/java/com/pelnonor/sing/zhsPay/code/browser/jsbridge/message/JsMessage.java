package com.pelnonor.sing.zhsPay.code.browser.jsbridge.message;

import com.soltevo.webmidi.score.core.RawJson;

/**
 * JSON text sent to the pay page as it is (the score bridge's RawJson).
 */
public class JsMessage extends RawJson {
    public JsMessage(String rawJson) {
        super(rawJson);
    }
}
