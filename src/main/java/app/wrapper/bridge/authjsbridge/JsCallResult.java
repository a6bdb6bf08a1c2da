/*
 * Holds an immutable code, message and data object. The shared Companion's three factories are the
 * only way to build one, and toJSON is what reaches the script.
 */
package app.wrapper.bridge.authjsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a bridge method answers the script: code 1 for success, 0 for an error, -1 for no
 * privilege, with a message and data.
 */
public class JsCallResult {
    public static final Companion Companion = new Companion();

    private final int code;
    private final String msg;
    private final JSONObject data;

    private JsCallResult(int code, String msg, JSONObject data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * A null msg or data makes put drop that key; a JSONException is printed and the partly filled
     * object is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static final class Companion {
        private Companion() {
        }

        public JsCallResult successResult(JSONObject data, String msg) {
            return new JsCallResult(1, msg, data);
        }

        public JsCallResult errorResult(String msg, JSONObject data) {
            return new JsCallResult(0, msg, data);
        }

        /**
         * Its data is an empty object, so it serialises as {"code":-1,"msg":"no
         * privilege","data":{}}.
         */
        public JsCallResult noPrivilegeResult() {
            return new JsCallResult(-1, "no privilege", new JSONObject());
        }
    }
}
