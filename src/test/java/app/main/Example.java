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
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.wrapper.bridge.authjsbridge.JsCallContext;
import app.wrapper.bridge.authjsbridge.JsCallResult;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, run with `mvn -q test -Dtest=Example`: a page drives WebPageBridge and the title
 * module with the script calls in calls.txt (or -Dcalls=FILE), one "URL NAME JSON" a line, then a
 * task runs on each executor and FeatureGate's flag is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The web container's page: it prints each thing the bridge asks of it. */
    static class PrintingPage implements WebPageHost, BridgeModuleHandler {
        @Override
        public void close() {
            System.out.println("  page: close");
        }

        @Override
        public void open(String url, String title) {
            System.out.println("  page: open " + url + " \"" + title + "\"");
        }

        @Override
        public void showNavBar() {
            System.out.println("  page: show nav bar");
        }

        @Override
        public void hideNavBar() {
            System.out.println("  page: hide nav bar");
        }

        @Override
        public void showEditor(String url) {
            System.out.println("  page: show editor " + url);
        }

        @Override
        public void setTitleBarEnabled(boolean enable) {
            System.out.println("  page: title bar enabled " + enable);
        }

        @Override
        public void setNavBarEnabled(boolean enable) {
            System.out.println("  page: nav bar enabled " + enable);
        }

        @Override
        public void setOrientation(String orientation) {
            System.out.println("  page: orientation " + orientation);
        }

        @Override
        public void openInBrowser(String url) {
            System.out.println("  page: open in browser " + url);
        }

        @Override
        public void setTitle(String title) {
            System.out.println("  page: title " + title);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintingPage page = new PrintingPage();
        TitleBridgeModule module = new TitleBridgeModule();
        module.setHandler(page);
        Object[] targets = {new WebPageBridge(page), module};

        String file = System.getProperty("calls");
        InputStream in = file != null ? new FileInputStream(file) : Example.class.getResourceAsStream("calls.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2) {
                continue;
            }
            JSONObject params = new JSONObject(call.length > 2 ? call[2] : "{}");
            call(new JsCallContext(activity, call[0]), call[1], params, targets);
        }
        reader.close();

        runExecutors();
        System.out.println("FeatureGate enabled: " + FeatureGate.getInstance().isEnabled());
    }

    private static void call(JsCallContext context, String name, JSONObject params, Object[] targets) throws Exception {
        System.out.println(name + " from " + context.getUrl());
        for (Object target : targets) {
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
                            if (annotation instanceof BridgeContext) {
                                args[i] = context;
                            } else if (annotation instanceof BridgeParam) {
                                String key = ((BridgeParam) annotation).value();
                                args[i] = BridgeNames.ALL_PARAMS.equals(key) ? params : params.opt(key);
                            }
                        }
                    }
                    Object result = method.invoke(target, args);
                    System.out.println("  -> " + (result instanceof JsCallResult ? ((JsCallResult) result).toJSON() : "done"));
                    return;
                }
            }
        }
        System.out.println("  unknown method");
    }

    private static void runExecutors() throws Exception {
        Callable<String> threadName = new Callable<String>() {
            @Override
            public String call() {
                return Thread.currentThread().getName();
            }
        };
        ExecutorHub hub = ExecutorHub.getInstance();
        for (int type : new int[]{0, 1, 2, 3, 4, 7}) {
            Future<String> future = hub.getExecutor(type).submit(threadName);
            if (type == 3) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("executor " + type + " ran on " + future.get(5, TimeUnit.SECONDS));
        }
        Future<String> delayed = hub.getScheduledExecutor().schedule(threadName, 100, TimeUnit.MILLISECONDS);
        System.out.println("scheduled task after 100 ms ran on " + delayed.get(5, TimeUnit.SECONDS));
    }
}
