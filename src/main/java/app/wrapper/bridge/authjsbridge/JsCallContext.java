package app.wrapper.bridge.authjsbridge;

import android.app.Activity;

/**
 * The page that made a script call: its activity and the URL it was loaded from.
 */
public class JsCallContext {
    private final Activity activity;
    private final String url;

    public JsCallContext(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getUrl() {
        return url;
    }
}
