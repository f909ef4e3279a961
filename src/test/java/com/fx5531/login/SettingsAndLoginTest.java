/*
 * Tests the settings screen and the login screen against Robolectric's application, its cache
 * directories and its shared preferences. The settings tests fill the cache and the default
 * preferences, then check the size label, the clear-cache click and the logout click. The login
 * tests serve a canned answer through backend, type a name and password, and click. The
 * preferences file named config is where the user fields are expected to be stored and removed.
 */
package com.fx5531.login;

import static com.fx5531.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fx5531.ffx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** UserSzActivity and LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLoginTest {

    /**
     * Reads the same config preferences file that the screens write, so each test can check the
     * user state after an action.
     */
    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsShowAndClearTheCacheWhileTheUserStaysLoggedIn() throws Exception {
        // A saved user makes the logout button visible, and lets the test check that clearing the
        // cache leaves the user logged in.
        saveUser("u1", "");
        Context app = RuntimeEnvironment.getApplication();
        // This key in the default preferences is expected to disappear when the cache is cleared.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("k", "v").commit();
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "a.bin"))) {
            out.write(new byte[2048]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "b.bin"))) {
            out.write(new byte[512]);
        }
        final UserSzActivity activity = Robolectric.setupActivity(UserSzActivity.class);
        final TextView size = activity.findViewById(R.id.tv_cache_size);
        // The label counts both cache directories: 2048 + 512 = 2560 bytes, and 2560 / 1024 = 2.5,
        // shown with two decimals as 2.50KB.
        assertEquals("2.50KB", size.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_out).getVisibility());

        activity.findViewById(R.id.clear_hc).performClick();
        // The test polls for the success toast instead of checking right after the click, so the
        // checks below run only once clearing has reported back.
        waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        // After clearing, the label is expected to be empty rather than 0B.
        assertEquals("", size.getText().toString());
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0, app.getExternalCacheDir().list().length);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("k"));
        // Clearing must leave the config file alone, so the uid is still there.
        assertEquals("u1", config().getString("uid", ""));

        // Logging out is expected to remove uid and userName, set RESULT_OK and finish the screen.
        activity.findViewById(R.id.user_out).performClick();
        assertFalse(config().contains("uid"));
        assertFalse(config().contains("userName"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsHideLogoutWhenLoggedOutAndCountBytes() {
        // No user is saved in this test, so the logout button is expected to be gone, and an empty
        // cache reads 0B.
        UserSzActivity activity = Robolectric.setupActivity(UserSzActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.user_out).getVisibility());
        assertEquals("0B", ((TextView) activity.findViewById(R.id.tv_cache_size)).getText().toString());
    }

    /**
     * Always types the name zhangsan and clicks before returning, so callers have to wait for the
     * outcome themselves.
     */
    private static LoginActivity logIn(String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_name)).setText("zhangsan");
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void loginSavesTheUserAndReturnsOk() throws Exception {
        // The accepting answer has sucess set to sucess and carries every field that the test
        // later expects in config.
        MockWebServer server = backend("{\"sucess\":\"sucess\",\"uid\":\"1001\",\"userName\":\"zhangsan\",\"cupw\":\"c1\","
                + "\"ran\":\"r1\",\"pic\":\"p1\",\"sex\":\"男\",\"time\":\"2026-01-05\"}");
        try {
            final LoginActivity activity = logIn("123456");
            waitFor(activity::isFinishing);
            RecordedRequest request = server.takeRequest();
            assertEquals("/Api/login", request.getPath());
            // The request body is expected to be form-encoded, with the name first and the
            // password second.
            assertEquals("userName=zhangsan&password=123456", request.getBody().readUtf8());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // Each field of the answer is expected to be stored under its own key, unchanged.
            String[][] saved = {{"uid", "1001"}, {"userName", "zhangsan"}, {"cupw", "c1"}, {"ran", "r1"},
                    {"pic", "p1"}, {"sex", "男"}, {"time", "2026-01-05"}};
            for (String[] entry : saved) {
                assertEquals(entry[1], config().getString(entry[0], null));
            }
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void refusedLoginToastsAndSavesNothing() throws Exception {
        // The refusal answer has only sucess set to error.
        MockWebServer server = backend("{\"sucess\":\"error\"}");
        try {
            final LoginActivity activity = logIn("wrong");
            // Waits for any toast to appear, then checks its text separately.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
            // After a refusal the screen stays open and nothing is saved.
            assertFalse(activity.isFinishing());
            assertFalse(config().contains("uid"));
        } finally {
            server.shutdown();
        }
    }
}
