// Stand-in for the outside web view module, which no registry serves: only its log helper, written
// to android.util.Log.
package com.bytedance.ttgame.module.webview;

import android.util.Log;

public class WebViewService {
    public static final LogUtil logUtil = new LogUtil();

    public static class LogUtil {
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
