package app.main;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final JsCallContext https = new JsCallContext(activity, "https://example.com/page");
    private final RecordingPage page = new RecordingPage();
    private final WebPageBridge bridge = new WebPageBridge(page);

    /** The web container's page, recording what it is asked to do. */
    static class RecordingPage implements WebPageHost, BridgeModuleHandler {
        final List<String> calls = new ArrayList<>();

        @Override
        public void close() {
            calls.add("close");
        }

        @Override
        public void open(String url, String title) {
            calls.add("open " + url + " " + title);
        }

        @Override
        public void showNavBar() {
            calls.add("showNavBar");
        }

        @Override
        public void hideNavBar() {
            calls.add("hideNavBar");
        }

        @Override
        public void showEditor(String url) {
            calls.add("showEditor " + url);
        }

        @Override
        public void setTitleBarEnabled(boolean enable) {
            calls.add("titleBar " + enable);
        }

        @Override
        public void setNavBarEnabled(boolean enable) {
            calls.add("navBar " + enable);
        }

        @Override
        public void setOrientation(String orientation) {
            calls.add("orientation " + orientation);
        }

        @Override
        public void openInBrowser(String url) {
            calls.add("browser " + url);
        }

        @Override
        public void setTitle(String title) {
            calls.add("title " + title);
        }
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    private static void assertSuccess(JsCallResult result) {
        JSONObject json = result.toJSON();
        assertEquals(1, json.optInt("code"));
        assertEquals(1, json.optJSONObject("data").optInt("code"));
    }

    @Test
    public void closeClosesPageOrFinishesActivity() {
        assertEquals(1, bridge.close(https).toJSON().optInt("code"));
        assertEquals(Arrays.asList("close"), page.calls);
        assertFalse(activity.isFinishing());

        new WebPageBridge(null).close(https);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeWithoutLiveActivityIsAnError() {
        JSONObject noActivity = bridge.close(new JsCallContext(null, "https://example.com/page")).toJSON();
        assertEquals(0, noActivity.optInt("code"));
        assertEquals("context is null", noActivity.optString("msg"));
        activity.finish();
        JSONObject finishing = bridge.close(https).toJSON();
        assertEquals(0, finishing.optInt("code"));
        assertEquals("context is null", finishing.optString("msg"));
        assertTrue(page.calls.isEmpty());
    }

    @Test
    public void openPassesUrlAndTitle() throws Exception {
        assertSuccess(bridge.open(https, json("{\"url\":\"https://example.com/a\",\"title\":\"A\"}")));
        assertEquals(Arrays.asList("open https://example.com/a A"), page.calls);
    }

    @Test
    public void navBarShownAndHidden() throws Exception {
        assertSuccess(bridge.showNavBar(https, json("{}")));
        assertSuccess(bridge.hideNavBar(https, json("{}")));
        assertEquals(Arrays.asList("showNavBar", "hideNavBar"), page.calls);
    }

    @Test
    public void showEditorPassesUrl() throws Exception {
        assertSuccess(bridge.showEditor(https, json("{\"url\":\"https://example.com/e\"}")));
        assertEquals(Arrays.asList("showEditor https://example.com/e"), page.calls);
    }

    @Test
    public void barsEnabledOrDisabledWithEnableDefaultingToTrue() throws Exception {
        assertSuccess(bridge.enableTitleBar(https, json("{\"enable\":false}")));
        assertSuccess(bridge.enableNavBar(https, json("{\"enable\":false}")));
        assertSuccess(bridge.enableTitleBar(https, json("{}")));
        assertSuccess(bridge.enableNavBar(https, json("{}")));
        assertEquals(Arrays.asList("titleBar false", "navBar false", "titleBar true", "navBar true"), page.calls);
    }

    @Test
    public void setOrientationPassesOrientation() throws Exception {
        assertSuccess(bridge.setOrientation(https, json("{\"orientation\":\"landscape\"}")));
        assertEquals(Arrays.asList("orientation landscape"), page.calls);
    }

    @Test
    public void openByOutBrowserPassesUrl() throws Exception {
        assertSuccess(bridge.openUrlByOutBrowser(https, json("{\"url\":\"https://example.com/b\"}")));
        assertEquals(Arrays.asList("browser https://example.com/b"), page.calls);
    }

    @Test
    public void callsAfterPageIsCollectedDoNothing() throws Exception {
        WebPageBridge gone = new WebPageBridge(null);
        JSONObject params = json("{\"url\":\"https://example.com/a\",\"orientation\":\"landscape\"}");
        List<JsCallResult> results = Arrays.asList(gone.showNavBar(https, params),
                gone.hideNavBar(https, params), gone.showEditor(https, params),
                gone.enableTitleBar(https, params), gone.enableNavBar(https, params),
                gone.setOrientation(https, params), gone.openUrlByOutBrowser(https, params));
        for (JsCallResult result : results) {
            assertSuccess(result);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nonHttpsPageHasNoPrivilege() throws Exception {
        JsCallContext http = new JsCallContext(activity, "http://example.com/page");
        JSONObject params = json("{\"url\":\"https://example.com/a\",\"enable\":false}");
        List<JsCallResult> results = Arrays.asList(bridge.close(http), bridge.open(http, params),
                bridge.showNavBar(http, params), bridge.hideNavBar(http, params),
                bridge.showEditor(http, params), bridge.enableTitleBar(http, params),
                bridge.enableNavBar(http, params), bridge.setOrientation(http, params),
                bridge.openUrlByOutBrowser(http, params));
        for (JsCallResult result : results) {
            assertEquals(-1, result.toJSON().optInt("code"));
            assertEquals("no privilege", result.toJSON().optString("msg"));
        }
        assertTrue(page.calls.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setTitleReachesModuleHandler() {
        BaseBridgeModule module = new TitleBridgeModule();
        module.setHandler(page);
        module.setTitle(https, "Hello");
        assertEquals(Arrays.asList("title Hello"), page.calls);
    }
}
