package douyin.share.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcome of a Douyin share as this app reports it: status 200 for success or -1 for failure, a
 * state and a message. getExtras gives the three as a map.
 */
public class ShareResponse {
    private int statusCode;
    private String state;
    private String message;

    public ShareResponse() {
    }

    public ShareResponse(int statusCode, String state, String message) {
        this.statusCode = statusCode;
        this.state = state;
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getExtras() {
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("statusCode", statusCode);
        extras.put("state", state);
        extras.put("message", message);
        return extras;
    }

    @Override
    public String toString() {
        return "ShareResponse" + getExtras();
    }
}
