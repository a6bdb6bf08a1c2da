/*
 * Runs a sample session end to end and prints it. Each line of calls.txt names a page URL, a
 * bridge method and optional JSON params; it is dispatched by reflection to a WebPageBridge or
 * TitleBridgeModule method, then followed by the page calls it caused and its result. Afterwards a
 * thread-name task goes through each executor type and the scheduled executor, and the feature
 * flag is printed.
 */
package app.main;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.bridge.annotation.BridgeContext;
import com.bytedance.sdk.bridge.annotation.BridgeMethod;
import com.bytedance.sdk.bridge.annotation.BridgeParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.wrapper.bridge.authjsbridge.JsCallContext;
import app.wrapper.bridge.authjsbridge.JsCallResult;

import static org.robolectric.Shadows.shadowOf;

/** The start (see README): the web container's and app's part. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> pageCalls = new ArrayList<>();
        // One recording proxy serves as both the bridge's page and the module's handler, so every
        // page call lands in pageCalls in order.
        Object page = WebPageBridgeTest.recordingPage(pageCalls);
        TitleBridgeModule module = new TitleBridgeModule();
        module.setHandler((BridgeModuleHandler) page);
        Object[] targets = {new WebPageBridge((WebPageHost) page), module};

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                Example.class.getResourceAsStream("calls.txt"), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] call = line.trim().split("\\s+", 3);
            // A blank line trims to one empty part and a URL alone gives one part; both are
            // skipped.
            if (call.length < 2) {
                continue;
            }
            JSONObject params = new JSONObject(call.length > 2 ? call[2] : "{}");
            System.out.println(call[1] + " from " + call[0]);
            String result = call(new JsCallContext(activity, call[0]), call[1], params, targets);
            for (String pageCall : pageCalls) {
                System.out.println("  page: " + pageCall);
            }
            // Cleared so that the next call prints only its own page calls.
            pageCalls.clear();
            System.out.println("  " + result);
        }
        reader.close();

        ExecutorHub hub = ExecutorHub.getInstance();
        for (int type : new int[]{0, 1, 2, 3, 4, 7}) {
            Future<String> future = hub.getExecutor(type).submit(ExecutorHubTest.THREAD_NAME);
            // Type 3 posts to the main looper, which runs the task only when it is idled here;
            // otherwise get would time out.
            if (type == 3) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("executor " + type + " ran on " + future.get(5, TimeUnit.SECONDS));
        }
        Future<String> delayed = hub.getScheduledExecutor().schedule(ExecutorHubTest.THREAD_NAME, 100, TimeUnit.MILLISECONDS);
        System.out.println("scheduled task after 100 ms ran on " + delayed.get(5, TimeUnit.SECONDS));
        System.out.println("FeatureGate enabled: " + FeatureGate.getInstance().isEnabled());
    }

    private static String call(JsCallContext context, String name, JSONObject params, Object[] targets) throws Exception {
        for (Object target : targets) {
            // Superclasses are searched too, so an annotated method declared in a superclass is
            // found; targets are tried in order and the first match wins.
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    BridgeMethod bridgeMethod = method.getAnnotation(BridgeMethod.class);
                    if (bridgeMethod == null || !bridgeMethod.value().equals(name)) {
                        continue;
                    }
                    Annotation[][] annotations = method.getParameterAnnotations();
                    Object[] args = new Object[annotations.length];
                    for (int i = 0; i < args.length; i++) {
                        for (Annotation annotation : annotations[i]) {
                            // Each parameter gets the context for @BridgeContext, or the whole
                            // params when a @BridgeParam names BridgeNames.ALL_PARAMS, otherwise
                            // params.opt of its key, which is null if absent; unannotated
                            // parameters stay null.
                            if (annotation instanceof BridgeContext) {
                                args[i] = context;
                            } else if (annotation instanceof BridgeParam) {
                                String key = ((BridgeParam) annotation).value();
                                args[i] = BridgeNames.ALL_PARAMS.equals(key) ? params : params.opt(key);
                            }
                        }
                    }
                    Object result = method.invoke(target, args);
                    // A JsCallResult prints as its JSON; any other return, such as void, prints
                    // done.
                    return "-> " + (result instanceof JsCallResult ? ((JsCallResult) result).toJSON() : "done");
                }
            }
        }
        return "unknown method";
    }
}
