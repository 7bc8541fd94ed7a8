package com.elvilio.air;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import licence.LicenceBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on 127.0.0.1 for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer backend;
    protected String backendUrl;

    @Before
    public void startBackend() throws Exception {
        backend = LicenceBackend.start(0, "stubs/backend/data");
        backendUrl = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
        System.setProperty("elicense.backend", backendUrl);
    }

    @After
    public void stopBackend() {
        backend.stop(0);
        System.clearProperty("elicense.backend");
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The activity that the app asked to open next. */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Calls the page bridge "javaScriptInterface" of a web view as its page would. */
    protected static void callPage(WebView webView, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("javaScriptInterface");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = bridge.getClass().getDeclaredMethod(method, types);
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        ShadowLooper.idleMainLooper();
    }

    protected static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
