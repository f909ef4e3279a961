/*
 * Checks the web page that the channel pager builds for one tab. Before each test a user is saved
 * and a bare Activity hosts a MorePagerAdapter with one title and one URL. Page 0 is then
 * instantiated into a SwipeRefreshLayout, whose WebView the tests drive through its Robolectric
 * shadow. The tests cover the URL loaded, the cookie set, the screen each link prefix opens, the
 * Taobao link with and without the app, the refresh spinner, and SSL errors.
 */
package com.fx5531.ffx;

import static com.fx5531.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fx5531.login.ViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The pages of the channel tabs, companies and weather. */
@RunWith(RobolectricTestRunner.class)
public class MorePagerAdapterTest {
    private Activity activity;
    private SwipeRefreshLayout page;
    private WebView webView;

    @Before
    public void instantiatePage() {
        // The user is saved before the adapter builds the page, because the first test expects the
        // page's cookies to carry this uid.
        saveUser("u7", "");
        activity = Robolectric.setupActivity(Activity.class);
        MorePagerAdapter adapter = new MorePagerAdapter(activity, Arrays.asList("油轮"), Arrays.asList("http://app.example/c/1"));
        // Index 0 is the only page, since both lists passed to the adapter hold one entry.
        page = (SwipeRefreshLayout) adapter.instantiateItem(new FrameLayout(activity), 0);
        webView = page.findViewById(R.id.webview);
    }

    @Test
    public void pageSetsCookiesLoadsAndOpensLinks() {
        assertEquals("http://app.example/c/1", loaded(webView));
        assertTrue(CookieManager.getInstance().getCookie("http://app.example/").contains("uid=u7"));
        // Each pair is a link prefix and the class of the activity that the test expects that link
        // to start.
        String[][] links = {
                {"ios:@", NewsViewActivity.class.getName()}, {"aclist:@", ViewActivity.class.getName()},
                {"curl:@", ViewActivity.class.getName()}, {"ship:@", ShipViewActivity.class.getName()},
                {"comp:@", ShipViewActivity.class.getName()}};
        assertLinksOpen(activity, webView, links);
        // Registering a package with this name in the shadow package manager makes the app count
        // as installed, which changes how the tb:@ link is handled.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(activity.getPackageManager()).installPackage(taobao);
        open(webView, "http://app.example/tb:@taobao://item/1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.taobao", intent.getPackage());
        assertEquals("taobao://item/1", intent.getDataString());

        // A link without a prefix is expected to load in the same WebView, and a refresh then
        // reloads that current URL, not the adapter's first one.
        open(webView, "http://app.example/c/2");
        assertEquals("http://app.example/c/2", loaded(webView));
        assertEquals("http://app.example/c/2", refresh(page, webView));

        // Progress below 100 is expected to show the refresh spinner, and 100 to hide it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(page.isRefreshing());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(page.isRefreshing());
    }

    @Test
    public void taobaoLinkWithoutTheAppOnlyToasts() {
        // No package is installed in this test, so no activity may start and only a toast appears.
        open(webView, "http://app.example/tb:@taobao://item/1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请先下载淘宝app 才可领券", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        // A one-element array lets the anonymous handler set a flag that the test can read
        // afterwards.
        final boolean[] cancelled = {false};
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }
}
