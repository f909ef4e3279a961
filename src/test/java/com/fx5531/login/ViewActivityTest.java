/*
 * Tests ViewActivity, which is started each time with an intent whose extras name the page: either
 * curl with ctitle, or a JSON string in url. The tests check the loaded URL and the title label,
 * and the activity each link prefix opens. They also cover the about:@ link, which fetches the
 * user from a MockWebServer answer. Finally they cover the page's file input, which starts the
 * system image picker and hands the result back to the page's callback.
 */
package com.fx5531.login;

import static com.fx5531.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.fx5531.ffx.NewsViewActivity;
import com.fx5531.ffx.R;
import com.fx5531.ffx.ReplyActivity;
import com.fx5531.ffx.ShipViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** The page screen: its extras, links, about:@ and the page's file input. */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the page is already loaded
     * when a test looks at the WebView.
     */
    private static ViewActivity launch(Intent intent) {
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    @Test
    public void pageShowsItsTitleAndOpensLinks() {
        ViewActivity activity = launch(new Intent().putExtra("curl", "http://site.example/main.html?url=eA==")
                .putExtra("ctitle", "我的船队"));
        WebView webView = activity.findViewById(R.id.webviewh);
        // The curl extra is expected to be loaded exactly as given, query included.
        assertEquals("http://site.example/main.html?url=eA==", loaded(webView));
        assertEquals("我的船队", ((TextView) activity.findViewById(R.id.newsText)).getText().toString());
        // Each pair is a link prefix and the activity class that the link is expected to start.
        String[][] links = {{"ship:@", ShipViewActivity.class.getName()}, {"com:@", ShipViewActivity.class.getName()},
                {"ios:@", NewsViewActivity.class.getName()}, {"shipadd:@", ViewActivity.class.getName()},
                {"replay:@", ReplyActivity.class.getName()}};
        assertLinksOpen(activity, webView, links);
        // An ios:@ link followed by ship is expected to start no activity and to finish this
        // screen instead.
        open(webView, "http://site.example/ios:@ship");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jsonUrlExtraGivesPageAndDecodedTitle() {
        // The url extra is JSON holding the page URL and a percent-encoded title, and the label is
        // expected to show that title decoded.
        ViewActivity activity = launch(new Intent().putExtra("url", "{\"url\":\"http://app.example/a/1\",\"title\":\"%E6%B4%BB%E5%8A%A8\"}"));
        assertEquals("http://app.example/a/1", loaded((WebView) activity.findViewById(R.id.webviewh)));
        assertEquals("活动", ((TextView) activity.findViewById(R.id.newsText)).getText().toString());
        // The back button is expected to finish the screen.
        activity.findViewById(R.id.back_page).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutLinkSavesTheUserFromTheBackendAndCloses() throws Exception {
        // The answer carries only userName and pic, and those are the two fields that the test
        // checks were saved.
        MockWebServer server = backend("{\"sucess\":\"sucess\",\"userName\":\"李四\",\"pic\":\"p42\"}");
        try {
            // The saved uid is expected to appear in the query of the user request.
            saveUser("u42", "");
            final ViewActivity activity = launch(new Intent().putExtra("curl", "http://site.example/u").putExtra("ctitle", "个人信息"));
            open((WebView) activity.findViewById(R.id.webviewh), "http://site.example/about:@");
            waitFor(activity::isFinishing);
            assertEquals("/Api/user?uid=u42", server.takeRequest().getPath());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("李四", activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("userName", ""));
            assertEquals("p42", activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("pic", ""));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void fileInputPicksAnImageAndHandsItToThePage() {
        // Storage permission is granted first, because without it the file input only shows a
        // toast, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewActivity activity = launch(new Intent().putExtra("curl", "http://site.example/u").putExtra("ctitle", "添加船舶"));
        WebView webView = activity.findViewById(R.id.webviewh);
        final List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        };
        // The file chooser parameters are null, so the screen has to choose the picker's type
        // itself.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(188, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picker is expected to be the system content picker, limited to images.
        assertEquals("image/*", picker.intent.getType());

        File picked = new File(activity.getCacheDir(), "ship.jpg");
        // A picked file URI comes back to the page as an array holding only that URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(new Uri[] {Uri.fromFile(picked)}, received.get(0));

        // A cancelled picker still answers the page, so its file input keeps working.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancel still counts as a second answer to the page, and its value is null rather than
        // an empty array.
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void refusedStorageToastsOnFileInput() {
        ViewActivity activity = launch(new Intent().putExtra("curl", "http://site.example/u").putExtra("ctitle", "添加船舶"));
        WebView webView = activity.findViewById(R.id.webviewh);
        // No permission is granted in this test, so opening the file input is expected only to
        // show the permission message.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, null, null);
        assertEquals(activity.getString(R.string.picture_jurisdiction), ShadowToast.getTextOfLatestToast());
    }
}
