/*
 * Robolectric tests for the article, reply and ship detail screens, each launched with a JSON
 * "url" extra that describes the page to load. The tests drive the WebView by handing links to its
 * client. They then check the next started intent, the javascript URL that a published comment
 * loads, the latest toast and whether the dialog is showing. Login gating is tested by saving a
 * user to "config" and answering the login intent with RESULT_OK; the article then reloads and
 * sets a uid cookie.
 */
package com.fx5531.ffx;

import static com.fx5531.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.fx5531.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** NewsViewActivity, ReplyActivity and ShipViewActivity, with the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {
    /**
     * Page descriptor passed as the url extra: the page to load, a web address for sharing, a
     * percent-encoded title and a picture; the share test expects that title decoded as the
     * subject.
     */
    private static final String PAGE = "{\"url\":\"http://app.example/n/1\",\"wurl\":\"http://www.app.example/n/1\","
            + "\"title\":\"%E8%88%AA%E8%BF%90+news\",\"pic\":\"p.jpg\"}";

    /**
     * setup runs create, start and resume, so the page has been loaded by the time the activity is
     * returned.
     */
    private static <T extends Activity> T launch(Class<T> screen, String url) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
    }

    /** Types the comment into the open comment dialog and publishes it. */
    private static Dialog publish(String comment) {
        // Takes the most recently shown dialog, which must be the comment dialog and must still be
        // open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_appraise)).setText(comment);
        // A non-empty comment loads a replyAjax javascript URL and closes the dialog, while an
        // empty one only shows a toast.
        dialog.findViewById(R.id.tv_publish).performClick();
        return dialog;
    }

    /**
     * Pops the next started intent, so successive calls consume intents in the order they were
     * started.
     */
    private static String started(Activity activity) {
        return className(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void articleCommentsRepliesAndReloadsAfterLogin() {
        NewsViewActivity activity = launch(NewsViewActivity.class, PAGE);
        WebView webView = activity.findViewById(R.id.webviewh);
        assertEquals("http://app.example/n/1", loaded(webView));
        // With no uid saved, the comment button starts LoginActivity instead of opening the
        // dialog.
        activity.findViewById(R.id.tv_appraise).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), className(login));

        // Stores the uid before the result is delivered, as LoginActivity does on success, so the
        // reload sees a logged-in user.
        saveUser("u9", "");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals("http://app.example/n/1", loaded(webView));
        assertTrue(CookieManager.getInstance().getCookie("http://app.example/").contains("uid=u9"));

        activity.findViewById(R.id.tv_appraise).performClick();
        Dialog dialog = publish("好文章");
        // A top-level comment sends '0' for both ids; replytow links supply their own ids.
        assertEquals("javascript:replyAjax('好文章','0','0')", loaded(webView));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // The JSON after the replay marker becomes ReplyActivity's url extra unchanged.
        open(webView, "http://app.example/replay:@{\"url\":\"http://app.example/r/1\"}");
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), className(reply));
        assertEquals("{\"url\":\"http://app.example/r/1\"}", reply.getStringExtra("url"));
        open(webView, "http://app.example/login:@");
        assertEquals(LoginActivity.class.getName(), started(activity));

        activity.findViewById(R.id.back_page).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replytowLinkAnswersWithItsIdsAndEscapesTheComment() {
        NewsViewActivity activity = launch(NewsViewActivity.class, PAGE);
        WebView webView = activity.findViewById(R.id.webviewh);
        // The two numbers after replytow:@ become the ids passed to replyAjax, here 15 and 27.
        open(webView, "http://app.example/replytow:@15@27");
        publish("it's a\\b\nc");
        // The quote, backslash and newline are escaped so that the comment stays a single
        // JavaScript string literal.
        assertEquals("javascript:replyAjax('it\\'s a\\\\b\\nc','15','27')", loaded(webView));
    }

    @Test
    public void emptyCommentOnlyToasts() {
        NewsViewActivity activity = launch(NewsViewActivity.class, PAGE);
        WebView webView = activity.findViewById(R.id.webviewh);
        open(webView, "http://app.example/replytow:@1@2");
        Dialog dialog = publish("");
        assertEquals("您好像什么都没有告诉我哦！", ShadowToast.getTextOfLatestToast());
        // Empty input keeps the dialog open and loads nothing new, so the last loaded URL is still
        // the page.
        assertTrue(dialog.isShowing());
        assertEquals("http://app.example/n/1", loaded(webView));
    }

    @Test
    public void urlExtraThatIsNotJsonLoadsNothing() {
        // An extra that is not JSON leaves the WebView with no loaded URL instead of loading the
        // raw string.
        NewsViewActivity activity = launch(NewsViewActivity.class, "http://app.example/n/1");
        assertNull(loaded((WebView) activity.findViewById(R.id.webviewh)));
    }

    @Test
    public void replyScreenCommentsAndOpensLogin() {
        // No user is saved in this test, yet a replytow link still opens the comment dialog on
        // this screen.
        ReplyActivity activity = launch(ReplyActivity.class, "{\"url\":\"http://app.example/r/1\"}");
        WebView webView = activity.findViewById(R.id.webviewh);
        assertEquals("http://app.example/r/1", loaded(webView));
        open(webView, "http://app.example/replytow:@3@4");
        publish("同意");
        assertEquals("javascript:replyAjax('同意','3','4')", loaded(webView));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        open(webView, "http://app.example/login:@");
        assertEquals(LoginActivity.class.getName(), started(activity));
        activity.findViewById(R.id.back_page).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailPageOpensLoginDialerAndMessages() {
        ShipViewActivity activity = launch(ShipViewActivity.class, PAGE);
        WebView webView = activity.findViewById(R.id.webviewh);
        assertEquals("http://app.example/n/1", loaded(webView));
        open(webView, "http://app.example/login:@");
        assertEquals(LoginActivity.class.getName(), started(activity));
        // tel links start ACTION_VIEW with the same data, and sms links start ACTION_SENDTO with
        // the scheme changed to smsto.
        open(webView, "tel:02155556666");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:02155556666", dial.getDataString());
        open(webView, "sms:13800001111");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800001111", sms.getDataString());
        activity.findViewById(R.id.back_page).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareButtonsOpenTheShareSheetWithTitleAndLink() {
        // Both detail screens must build the same share intent from the same page descriptor.
        for (Class<? extends Activity> screen : new Class[] {NewsViewActivity.class, ShipViewActivity.class}) {
            Activity activity = launch(screen, PAGE);
            activity.findViewById(R.id.share).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // The SEND intent is wrapped in a chooser, so it is read back from EXTRA_INTENT.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("航运 news", send.getStringExtra(Intent.EXTRA_SUBJECT));
            // The test only checks that the text contains the web address, so the text may hold
            // more than the address.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app.example/n/1"));
        }
    }
}
