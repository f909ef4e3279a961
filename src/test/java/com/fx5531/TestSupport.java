package com.fx5531;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Shared steps of the tests: the backend on 127.0.0.1, waiting for callbacks, pages and links. */
public class TestSupport {

    /** A backend on 127.0.0.1 answering the given JSON bodies in turn; the app is pointed at it. */
    public static MockWebServer backend(String... bodies) throws IOException {
        MockWebServer server = new MockWebServer();
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("fx5531.api", server.url("/").toString());
        return server;
    }

    /** A backend on 127.0.0.1 that answers with a server error and no body. */
    public static MockWebServer failingBackend() throws IOException {
        MockWebServer server = backend();
        server.enqueue(new MockResponse().setResponseCode(500));
        return server;
    }

    /** Waits for the backend's first request, then runs the main looper while its answer comes back. */
    public static void settle(MockWebServer server) throws Exception {
        waitFor(() -> server.getRequestCount() == 1);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (Retrofit answers on it), at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void saveUser(String uid, String pic) {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("userName", "张三").putString("pic", pic).commit();
    }

    public static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Hands a link to the page's own WebViewClient, as the page does when it opens it. */
    public static void open(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Pulls to refresh and returns what the WebView loaded then. */
    public static String refresh(SwipeRefreshLayout swipe, WebView webView) {
        ReflectionHelpers.setField(shadowOf(webView), "lastUrl", null);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return loaded(webView);
    }

    /** Hands each marker's link to the page and checks the screen it opens with the JSON after it. */
    public static void assertLinksOpen(Activity activity, WebView webView, String[][] links) {
        for (String[] link : links) {
            open(webView, "http://app.example/x/" + link[0] + "{\"url\":\"u\"}");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[0], link[1], className(intent));
            assertEquals(link[0], "{\"url\":\"u\"}", intent.getStringExtra("url"));
        }
    }

    public static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
