/*
 * Exposes page controls to page script: each annotated method logs the call, checks
 * BridgePrivilegeChecker for the caller and, when allowed, passes the activity and argument object
 * to a private helper that acts on the WebPageHost given at construction. Denied calls get
 * noPrivilegeResult; allowed calls other than close reply success with {"code": 1} whatever the
 * helper managed to do, while close reports an error when nothing was closed. Helpers read
 * arguments with JSONObject opt methods, so missing keys fall back to defaults instead of
 * throwing.
 */
package app.main;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.bridge.annotation.BridgeContext;
import com.bytedance.sdk.bridge.annotation.BridgeMethod;
import com.bytedance.sdk.bridge.annotation.BridgeParam;
import com.bytedance.ttgame.module.webview.WebViewService;

import app.wrapper.bridge.authjsbridge.JsCallContext;
import app.wrapper.bridge.authjsbridge.JsCallResult;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one page: the activity from the call context is used only for type and
 * isFinishing checks, while every action goes to the host bound in the constructor.
 */
public class WebPageBridge {
    /**
     * Held weakly so the bridge does not keep the page alive; each helper reads it once per call
     * and may find null after the page is collected.
     */
    private WeakReference<WebPageHost> pageRef;

    public WebPageBridge(WebPageHost page) {
        this.pageRef = new WeakReference<>(page);
    }

    /**
     * Marked public in the annotation, unlike the protected methods below, yet still gated by
     * hasPrivilege; succeeds with an empty object when closeActivity returns true and otherwise
     * answers "context is null", which also covers an activity that is already finishing.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.CLOSE, sync = "SYNC", privilege = "public")
    public JsCallResult close(@BridgeContext JsCallContext bridgeContext) {
        // Logs at info level with the method name as both tag and message.
        WebViewService.logUtil.i(BridgeNames.PageMethods.CLOSE, BridgeNames.PageMethods.CLOSE);
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            boolean isSuccess = closeActivity(bridgeContext.getActivity());
            if (isSuccess) {
                return JsCallResult.Companion.successResult(new JSONObject(), "success");
            }
            return JsCallResult.Companion.errorResult("context is null", new JSONObject());
        }
        return JsCallResult.Companion.noPrivilegeResult();
    }

    /**
     * Opens another page from the argument's "url" and "title"; the reply is success even if
     * openPage returned early or dropped an exception.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.OPEN, sync = "SYNC", privilege = "protected")
    public JsCallResult open(@BridgeContext JsCallContext bridgeContext, @BridgeParam(BridgeNames.ALL_PARAMS) JSONObject jsonObject) {
        WebViewService.logUtil.i(BridgeNames.PageMethods.OPEN, String.valueOf(jsonObject));
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            // The activity is passed as a Context; openPage casts it back and stops when it is not
            // an Activity.
            openPage(jsonObject, bridgeContext.getActivity());
            JSONObject result = new JSONObject();
            // put declares the checked JSONException, hence the catch; a literal key with an int
            // value gives {"code": 1} here.
            try {
                result.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JsCallResult.Companion.successResult(result, "success");
        }
        return JsCallResult.Companion.noPrivilegeResult();
    }

    /**
     * Shows the navigation bar; the argument object is only logged, and the reply is success even
     * when no page or activity was available.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.VIEW_SET_NAV_BAR_VISIBLE, sync = "SYNC", privilege = "protected")
    public JsCallResult showNavBar(@BridgeContext JsCallContext bridgeContext, @BridgeParam(BridgeNames.ALL_PARAMS) JSONObject jsonObject) {
        WebViewService.logUtil.d("showNavBar", String.valueOf(jsonObject));
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            showNavBarIn(bridgeContext.getActivity());
            JSONObject result = new JSONObject();
            try {
                result.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JsCallResult.Companion.successResult(result, "success");
        }
        return JsCallResult.Companion.noPrivilegeResult();

    }

    /**
     * Hiding counterpart of showNavBar, with the same argument and reply handling.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.VIEW_SET_NAV_BAR_INVISIBLE, sync = "SYNC", privilege = "protected")
    public JsCallResult hideNavBar(@BridgeContext JsCallContext bridgeContext, @BridgeParam(BridgeNames.ALL_PARAMS) JSONObject jsonObject) {
        WebViewService.logUtil.d("hideNavBar", String.valueOf(jsonObject));
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            hideNavBarIn(bridgeContext.getActivity());
            JSONObject result = new JSONObject();
            try {
                result.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JsCallResult.Companion.successResult(result, "success");
        }
        return JsCallResult.Companion.noPrivilegeResult();
    }

    /**
     * Passes the argument's "url" to the page editor.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.VIEW_SHOW_EDITOR, sync = "SYNC", privilege = "protected")
    public JsCallResult showEditor(@BridgeContext JsCallContext bridgeContext, @BridgeParam(BridgeNames.ALL_PARAMS) JSONObject jsonObject) {
        WebViewService.logUtil.d("showEditor", String.valueOf(jsonObject));
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            openEditor(bridgeContext.getActivity(), jsonObject);
            JSONObject result = new JSONObject();
            try {
                result.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JsCallResult.Companion.successResult(result, "success");
        }
        return JsCallResult.Companion.noPrivilegeResult();
    }

    /**
     * Toggles the title bar from the argument's "enable" flag, which defaults to true when absent.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.VIEW_ENABLE_TITLE_BAR, sync = "SYNC", privilege = "protected")
    public JsCallResult enableTitleBar(@BridgeContext JsCallContext bridgeContext, @BridgeParam(BridgeNames.ALL_PARAMS) JSONObject jsonObject) {
        WebViewService.logUtil.d("enableTitleBar", String.valueOf(jsonObject));
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            setTitleBarEnabled(bridgeContext.getActivity(), jsonObject);
            JSONObject result = new JSONObject();
            try {
                result.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JsCallResult.Companion.successResult(result, "success");
        }
        return JsCallResult.Companion.noPrivilegeResult();
    }

    /**
     * Same as enableTitleBar but for the navigation bar.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.VIEW_ENABLE_NAV_BAR, sync = "SYNC", privilege = "protected")
    public JsCallResult enableNavBar(@BridgeContext JsCallContext bridgeContext, @BridgeParam(BridgeNames.ALL_PARAMS) JSONObject jsonObject) {
        WebViewService.logUtil.d("enableNavBar", String.valueOf(jsonObject));
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            setNavBarEnabled(bridgeContext.getActivity(), jsonObject);
            JSONObject result = new JSONObject();
            try {
                result.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JsCallResult.Companion.successResult(result, "success");
        }
        return JsCallResult.Companion.noPrivilegeResult();
    }

    /**
     * Forwards the argument's "orientation" string; an absent key reaches the page as an empty
     * string.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.VIEW_SET_ORIENTATION, sync = "SYNC", privilege = "protected")
    public JsCallResult setOrientation(@BridgeContext JsCallContext bridgeContext, @BridgeParam(BridgeNames.ALL_PARAMS) JSONObject jsonObject) {
        WebViewService.logUtil.i("setOrientation", String.valueOf(jsonObject));
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            applyOrientation(bridgeContext.getActivity(), jsonObject);
            JSONObject result = new JSONObject();
            try {
                result.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JsCallResult.Companion.successResult(result, "success");
        }
        return JsCallResult.Companion.noPrivilegeResult();
    }

    /**
     * Sends the argument's "url" to the page for opening in an external browser.
     */
    @NotNull
    @BridgeMethod(value = BridgeNames.PageMethods.VIEW_OPEN_BY_OUT_BROWSER, sync = "SYNC", privilege = "protected")
    public JsCallResult openUrlByOutBrowser(@BridgeContext JsCallContext bridgeContext, @BridgeParam(BridgeNames.ALL_PARAMS) JSONObject jsonObject) {
        WebViewService.logUtil.i("openUrlByOutBrowser", String.valueOf(jsonObject));
        if (BridgePrivilegeChecker.INSTANCE.hasPrivilege(bridgeContext)) {
            openUrl(bridgeContext.getActivity(), jsonObject);
            JSONObject result = new JSONObject();
            try {
                result.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JsCallResult.Companion.successResult(result, "success");
        }
        return JsCallResult.Companion.noPrivilegeResult();
    }

    /**
     * The helpers below share one rule: a null or non-Activity context, a finishing activity or a
     * page that has been collected makes them return without effect.
     */
    private void applyOrientation(Context context, JSONObject params) {
        // Only an Activity can be checked for isFinishing, so any other Context type stops here.
        Activity activity = context instanceof Activity ? ((Activity) context) : null;
        if (activity == null) {
            return;
        }

        WebPageHost page = pageRef.get();

        if (page != null && !activity.isFinishing()) {
            String orientation = params.optString("orientation", "");
            page.setOrientation(orientation);
        }
    }

    private void openUrl(Context context, JSONObject params) {
        Activity activity = context instanceof Activity ? ((Activity) context) : null;
        if (activity == null) {
            return;
        }

        WebPageHost page = pageRef.get();

        if (page != null && !activity.isFinishing()) {
            // optString without a default yields an empty string for a missing key, so the page
            // may receive "" rather than null.
            String url = params.optString("url");
            page.openInBrowser(url);
        }
    }

    private void setTitleBarEnabled(Context context, JSONObject params) {
        Activity activity = context instanceof Activity ? ((Activity) context) : null;
        if (activity == null) {
            return;
        }

        WebPageHost page = pageRef.get();

        if (page != null && !activity.isFinishing()) {
            // optBoolean also accepts the strings "true" and "false"; any other value, or none,
            // means enable.
            boolean enable = params.optBoolean("enable", true);
            page.setTitleBarEnabled(enable);
        }
    }

    private void setNavBarEnabled(Context context, JSONObject params) {
        Activity activity = context instanceof Activity ? ((Activity) context) : null;
        if (activity == null) {
            return;
        }

        WebPageHost page = pageRef.get();

        if (page != null && !activity.isFinishing()) {
            boolean enable = params.optBoolean("enable", true);
            page.setNavBarEnabled(enable);
        }
    }

    /**
     * Returns true once a close was requested on a non-finishing activity: the page closes itself
     * when still reachable, otherwise the activity is finished directly, so close still works
     * after the page is collected.
     */
    private boolean closeActivity(Activity context) {
        if (context == null) return false;
        WebPageHost page = pageRef.get();

        if (!context.isFinishing()) {
            if (page != null) {
                page.close();
            } else {
                context.finish();
            }
            return true;
        } else {
            // An activity already finishing counts as failure, which close reports to the caller
            // as an error.
            return false;
        }
    }

    /**
     * Any exception from the body, page.open included, is caught and ignored, so open still
     * replies success.
     */
    private void openPage(JSONObject params, Context context) {
        try {
            Activity activity = context instanceof Activity ? ((Activity) context) : null;
            if (activity == null) {
                return;
            }

            WebPageHost page = pageRef.get();

            if (!activity.isFinishing()) {
                // Missing "url" or "title" arrive as empty strings.
                String url = params.optString("url");
                String title = params.optString("title");
                page.open(url, title);
            }
        } catch (Exception e) {
        }
    }

    private void showNavBarIn(Context context) {
        Activity activity = context instanceof Activity ? ((Activity) context) : null;
        if (activity == null) {
            return;
        }

        WebPageHost page = pageRef.get();

        if (page != null && !activity.isFinishing()) {
            page.showNavBar();
        }
    }

    private void hideNavBarIn(Context context) {
        Activity activity = context instanceof Activity ? ((Activity) context) : null;
        if (activity == null) {
            return;
        }

        WebPageHost page = pageRef.get();

        if (page != null && !activity.isFinishing()) {
            page.hideNavBar();
        }
    }

    private void openEditor(Context context, JSONObject params) {
        Activity activity = context instanceof Activity ? ((Activity) context) : null;
        if (activity == null) {
            return;
        }

        WebPageHost page = pageRef.get();

        if (page != null && !activity.isFinishing()) {
            // A missing "url" is passed to showEditor as an empty string.
            String url = params.optString("url");
            page.showEditor(url);
        }
    }
}
