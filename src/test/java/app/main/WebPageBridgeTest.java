/*
 * Checks WebPageBridge's script methods against a page proxy that records every call. From an
 * https page, each method forwards its params to the matching WebPageHost call and answers
 * success. With no page they answer success and do nothing, except close, which finishes the
 * calling activity. From a non-https page all of them answer no privilege before touching the
 * page, and the last test sends a title through TitleBridgeModule to its handler.
 */
package app.main;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.wrapper.bridge.authjsbridge.JsCallContext;
import app.wrapper.bridge.authjsbridge.JsCallResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest {
    /**
     * Built and set up by Robolectric, so isFinishing starts false and the effect of close on it
     * can be seen.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final JsCallContext https = new JsCallContext(activity, "https://example.com/page");
    private final List<String> calls = new ArrayList<>();
    private final Object page = recordingPage(calls);
    private final WebPageBridge bridge = new WebPageBridge((WebPageHost) page);
    private final JSONObject params;

    public WebPageBridgeTest() throws Exception {
        // One params object feeds every call; enable is false so that the enable calls differ from
        // their default of true.
        params = new JSONObject("{\"url\":\"https://example.com/a\",\"title\":\"A\","
                + "\"orientation\":\"landscape\",\"enable\":false}");
    }

    /** The web container's page: records each call as its method's name and arguments. */
    static Object recordingPage(final List<String> calls) {
        return Proxy.newProxyInstance(WebPageBridgeTest.class.getClassLoader(),
                new Class<?>[]{WebPageHost.class, BridgeModuleHandler.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        StringBuilder call = new StringBuilder(method.getName());
                        for (Object arg : args == null ? new Object[0] : args) {
                            call.append(' ').append(arg);
                        }
                        calls.add(call.toString());
                        return null;
                    }
                });
    }

    /** The seven view calls, made on bridge from the page in context. */
    private List<JsCallResult> viewCalls(WebPageBridge bridge, JsCallContext context) {
        // close is left out because without a page it finishes the activity.
        return new ArrayList<>(Arrays.asList(bridge.showNavBar(context, params), bridge.hideNavBar(context, params),
                bridge.showEditor(context, params), bridge.enableTitleBar(context, params),
                bridge.enableNavBar(context, params), bridge.setOrientation(context, params),
                bridge.openUrlByOutBrowser(context, params)));
    }

    private static void assertSuccess(JsCallResult result) {
        // Successful bridge answers are expected to carry a data object with its own code 1, so
        // both levels are checked.
        JSONObject json = result.toJSON();
        assertEquals(1, json.optInt("code"));
        assertEquals(1, json.optJSONObject("data").optInt("code"));
    }

    @Test
    public void closeClosesPageOrFinishesActivity() {
        assertEquals(1, bridge.close(https).toJSON().optInt("code"));
        assertEquals(Arrays.asList("close"), calls);
        assertFalse(activity.isFinishing());

        // A bridge without a page falls back to finishing the calling activity.
        new WebPageBridge(null).close(https);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeWithoutLiveActivityIsAnError() {
        String error = "{\"code\":0,\"msg\":\"context is null\",\"data\":{}}";
        // A context with no activity and one whose activity is finishing give the same error, and
        // neither reaches the page.
        assertEquals(error, bridge.close(new JsCallContext(null, "https://example.com/page")).toJSON().toString());
        activity.finish();
        assertEquals(error, bridge.close(https).toJSON().toString());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void openPassesUrlAndTitle() {
        assertSuccess(bridge.open(https, params));
        assertEquals(Arrays.asList("open https://example.com/a A"), calls);
    }

    @Test
    public void navBarShownAndHidden() {
        assertSuccess(bridge.showNavBar(https, params));
        assertSuccess(bridge.hideNavBar(https, params));
        assertEquals(Arrays.asList("showNavBar", "hideNavBar"), calls);
    }

    @Test
    public void showEditorPassesUrl() {
        assertSuccess(bridge.showEditor(https, params));
        assertEquals(Arrays.asList("showEditor https://example.com/a"), calls);
    }

    @Test
    public void barsEnabledOrDisabledWithEnableDefaultingToTrue() {
        assertSuccess(bridge.enableTitleBar(https, params));
        assertSuccess(bridge.enableNavBar(https, params));
        // An empty params object enables the bar, so enable defaults to true.
        assertSuccess(bridge.enableTitleBar(https, new JSONObject()));
        assertSuccess(bridge.enableNavBar(https, new JSONObject()));
        assertEquals(Arrays.asList("setTitleBarEnabled false", "setNavBarEnabled false",
                "setTitleBarEnabled true", "setNavBarEnabled true"), calls);
    }

    @Test
    public void setOrientationPassesOrientation() {
        assertSuccess(bridge.setOrientation(https, params));
        assertEquals(Arrays.asList("setOrientation landscape"), calls);
    }

    @Test
    public void openByOutBrowserPassesUrl() {
        assertSuccess(bridge.openUrlByOutBrowser(https, params));
        assertEquals(Arrays.asList("openInBrowser https://example.com/a"), calls);
    }

    @Test
    public void callsAfterPageIsCollectedDoNothing() {
        // A bridge with no page still answers success to the seven calls without touching the
        // activity.
        for (JsCallResult result : viewCalls(new WebPageBridge(null), https)) {
            assertSuccess(result);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nonHttpsPageHasNoPrivilege() {
        JsCallContext http = new JsCallContext(activity, "http://example.com/page");
        // All nine methods refuse an http page; the check comes before any page call or activity
        // finish.
        List<JsCallResult> results = viewCalls(bridge, http);
        results.add(bridge.close(http));
        results.add(bridge.open(http, params));
        for (JsCallResult result : results) {
            assertEquals("{\"code\":-1,\"msg\":\"no privilege\",\"data\":{}}", result.toJSON().toString());
        }
        assertTrue(calls.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setTitleReachesModuleHandler() {
        BaseBridgeModule module = new TitleBridgeModule();
        module.setHandler((BridgeModuleHandler) page);
        // setTitle on the module reaches the handler given by setHandler.
        module.setTitle(https, "Hello");
        assertEquals(Arrays.asList("setTitle Hello"), calls);
    }
}
