/*
 * Robolectric tests for MainActivity's bottom navigation and its four tab fragments. tab() selects
 * a navigation item, idles the looper and returns the single visible fragment, because switching
 * tabs hides the other fragments rather than removing them. The channel-tab tests serve three
 * channels from a local backend and wait until the pager has three pages. They then check the
 * requested endpoint, a tab title, the first page's URL and the search and login buttons.
 * stopBackend shuts down the server field after each test, so a test that shuts the server down
 * itself sets the field to null.
 */
package com.fx5531.ffx;

import static com.fx5531.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.fx5531.login.LoginActivity;
import com.fx5531.login.UserSzActivity;
import com.fx5531.login.ViewActivity;
import com.fx5531.utils.GlobalAppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import okhttp3.mockwebserver.MockWebServer;

/** MainActivity and its four tabs: Home, Ship, News (with the channel list) and My. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Three titles paired by index with three page URLs; the second title is checked on tab 1, and
     * the third is tapped in the channel list.
     */
    private static final String CHANNELS = "{\"tilte\":[\"油轮\",\"散货\",\"集装箱\"],"
            + "\"url\":[\"http://app.example/c/1\",\"http://app.example/c/2\",\"http://app.example/c/3\"]}";
    private MockWebServer server;

    /**
     * Runs after every test, including failed ones, so the local port is released even when an
     * assertion ends a test early.
     */
    @After
    public void stopBackend() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Each test sets this before it calls tab() or started().
     */
    private MainActivity activity;

    /**
     * Returns the first fragment that is not hidden, or null if every fragment is hidden, which
     * relies on exactly one tab being shown at a time.
     */
    private Fragment tab(int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        // Idling runs the pending fragment transaction, so isHidden reflects the new selection.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsHomeInPortraitAndNavigationSwitchesTabs() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The application must be the app's own class, and GlobalAppContext must have been
        // initialised with it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PaApplication);
        assertSame(RuntimeEnvironment.getApplication(), GlobalAppContext.getApplicationContext());
        // MainActivity requests portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(tab(R.id.navigation_home) instanceof HomeFragment);
        assertTrue(tab(R.id.navigation_comp) instanceof ShipFragment);
        assertTrue(tab(R.id.navigation_notifications) instanceof NewsListFragment);
        assertTrue(tab(R.id.navigation_my) instanceof UserFragment);
        // Reselecting a tab reuses its fragment, so five selections across four tabs leave exactly
        // four fragments.
        assertTrue(tab(R.id.navigation_comp) instanceof ShipFragment);
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void homeLoadsRefreshesAndOpensSearchAndLogin() {
        activity = Robolectric.setupActivity(MainActivity.class);
        View home = tab(R.id.navigation_home).getView();
        WebView webView = home.findViewById(R.id.webview);
        // Home loads the mobile main page and loads it again on pull to refresh; refresh() clears
        // the last URL first, so the assertion sees a real reload.
        assertEquals("http://mobile.app.example/main.html", loaded(webView));
        assertEquals("http://mobile.app.example/main.html",
                refresh((SwipeRefreshLayout) home.findViewById(R.id.swipe_ly), webView));
        ImageView avatar = home.findViewById(R.id.my);
        // With no user saved, the avatar shows the default mipmap.
        assertEquals(R.mipmap.my, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.search_but).performClick();
        Intent search = started();
        assertEquals(searchActivity.class.getName(), className(search));
        assertEquals("News", search.getStringExtra("typeitem"));

        avatar.performClick();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), className(login));

        // Once a uid is saved, the same avatar opens the personal info page instead of login.
        saveUser("u1", "abc");
        avatar.performClick();
        Intent info = started();
        assertEquals(ViewActivity.class.getName(), className(info));
        assertEquals("个人信息", info.getStringExtra("ctitle"));
        // curl carries the page path Base64-encoded after ?url=.
        assertEquals("http://mobile.app.example/main.html?url=L1VzZXIvQmFzZS91c2VyQWRk", info.getStringExtra("curl"));

        shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());
        // After a login result, the home tab loads the saved picture with Glide, which stores its
        // Request in the view's tag.
        assertTrue(avatar.getTag() instanceof Request);
    }

    @Test
    public void homeLinksOpenTheirScreens() {
        activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = tab(R.id.navigation_home).getView().findViewById(R.id.webview);
        // ios, ship and aurl links pass the JSON after the marker on to the screen they start.
        assertLinksOpen(activity, webView, new String[][] {{"ios:@", NewsViewActivity.class.getName()},
                {"ship:@", ShipViewActivity.class.getName()}, {"aurl:@", ViewActivity.class.getName()}});
        String[][] screens = {{"login:@", LoginActivity.class.getName()}, {"company:@", compActivity.class.getName()},
                {"tq:@", WeatherActivity.class.getName()}};
        for (String[] screen : screens) {
            // These markers start their screen with nothing after the marker.
            open(webView, "http://mobile.app.example/x/" + screen[0]);
            assertEquals(screen[0], screen[1], className(started()));
        }
        // A link with no known marker starts nothing and is loaded in the WebView itself.
        open(webView, "http://mobile.app.example/other.html");
        assertNull(started());
        assertEquals("http://mobile.app.example/other.html", loaded(webView));
    }

    @Test
    public void recreatedActivityReusesItsRestoredFragments() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tab(R.id.navigation_my);
        // recreate destroys and rebuilds the activity; the fragment manager restores home and my,
        // and the activity must reuse them rather than add duplicates.
        activity = controller.recreate().get();
        // The selected navigation item survives recreation.
        assertEquals(R.id.navigation_my, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(1, visibleFragments());
        // Switching to home after recreation reuses the restored HomeFragment, so the count stays
        // at two.
        assertTrue(tab(R.id.navigation_home) instanceof HomeFragment);
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(1, visibleFragments());
    }

    private int visibleFragments() {
        int visible = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            visible += fragment.isHidden() ? 0 : 1;
        }
        return visible;
    }

    @Test
    public void channelTabsStayEmptyWhenTheBackendFails() throws Exception {
        for (int itemId : new int[] {R.id.navigation_comp, R.id.navigation_notifications}) {
            // Each pass starts its own failing server and activity and shuts that server down at
            // the end of the pass.
            server = failingBackend();
            activity = Robolectric.setupActivity(MainActivity.class);
            ViewPager pager = tab(itemId).getView().findViewById(R.id.tab_viewpager);
            // settle makes the failure callback run before the check, so the count is taken after
            // the failure and not merely before the reply.
            settle(server);
            assertEquals(0, pager.getAdapter().getCount());
            server.shutdown();
        }
        // Cleared because the last server was already shut down inside the loop, so stopBackend
        // skips it.
        server = null;
    }

    /** Opens a channel tab against the backend and checks its tabs, pages, search and login. */
    private ViewPager channelTab(int itemId, String path, String typeitem) throws Exception {
        // Kept in the field so that stopBackend shuts the server down after the test.
        server = backend(CHANNELS);
        activity = Robolectric.setupActivity(MainActivity.class);
        final View view = tab(itemId).getView();
        final ViewPager pager = view.findViewById(R.id.tab_viewpager);
        // Waits for the channel reply to reach the pager through the main looper.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(path, server.takeRequest().getPath());
        TabLayout tabs = view.findViewById(R.id.tablayout);
        assertEquals("散货", tabs.getTabAt(1).getText().toString());
        // Measuring and laying out the pager makes it create its page views, so the WebView of
        // page 0 exists.
        pager.measure(0, 0);
        pager.layout(0, 0, 480, 800);
        WebView page = pager.getChildAt(0).findViewById(R.id.webview);
        assertEquals("http://app.example/c/1", loaded(page));

        view.findViewById(R.id.search_but).performClick();
        // The ship tab searches in Base and the news tab in News, matching the typeitem each
        // caller passes.
        assertEquals(typeitem, started().getStringExtra("typeitem"));
        // With no user saved, the avatar on a channel tab opens login.
        view.findViewById(R.id.my).performClick();
        assertEquals(LoginActivity.class.getName(), className(started()));
        return pager;
    }

    @Test
    public void shipTabShowsTheBackendsChannels() throws Exception {
        channelTab(R.id.navigation_comp, "/Api/classTShip", "Base");
    }

    @Test
    public void newsTabShowsTheBackendsChannels() throws Exception {
        channelTab(R.id.navigation_notifications, "/Api/classTNews", "News");
    }

    @Test
    public void channelListJumpsThePagerToTheTappedChannel() throws Exception {
        for (int itemId : new int[] {R.id.navigation_comp, R.id.navigation_notifications}) {
            ViewPager pager = channelTab(itemId, itemId == R.id.navigation_comp ? "/Api/classTShip" : "/Api/classTNews",
                    itemId == R.id.navigation_comp ? "Base" : "News");
            // Shut down here because the next pass of the loop replaces the server field through
            // channelTab.
            server.shutdown();
            server = null;
            ((View) pager.getParent()).findViewById(R.id.channel_but).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment channels = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("channel");
            RecyclerView list = (RecyclerView) channels.getView();
            // Layout makes the RecyclerView bind its rows, so row 2 can be read and tapped.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            assertEquals("集装箱", ((TextView) list.getChildAt(2).findViewById(R.id.textView)).getText().toString());
            // The tap makes ChannelFragment call onSelect(2) on its target and then dismiss;
            // idling runs both, so the pager is on 2 and the dialog is gone.
            list.getChildAt(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, pager.getCurrentItem());
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("channel"));
        }
    }

    @Test
    public void myTabShowsTheUserAndOpensItsPages() {
        activity = Robolectric.setupActivity(MainActivity.class);
        View my = tab(R.id.navigation_my).getView();
        TextView name = my.findViewById(R.id.userName);
        // Logged out, the my tab shows the login prompt and the default picture.
        assertEquals("立即登录，体验更多", name.getText().toString());
        assertEquals(R.mipmap.timg, shadowOf(((ImageView) my.findViewById(R.id.user_img)).getDrawable()).getCreatedFromResId());
        my.findViewById(R.id.user_sc).performClick();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), className(login));

        saveUser("u1", "");
        // The login result makes the tab read "config" again and show the saved name.
        shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());
        assertEquals("张三", name.getText().toString());
        // Entries and titles are paired by index, and each entry opens ViewActivity with its title
        // and a main.html address.
        int[] entries = {R.id.user_top, R.id.user_sc, R.id.user_gwc, R.id.user_clz, R.id.user_myship, R.id.user_addship, R.id.user_pl};
        String[] titles = {"个人信息", "我关注的新闻", "我关注的公司", "收藏的船舶", "我的船队", "添加船舶", "评价记录"};
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            Intent page = started();
            assertEquals(ViewActivity.class.getName(), className(page));
            assertEquals(titles[i], page.getStringExtra("ctitle"));
            assertTrue(page.getStringExtra("curl").startsWith("http://site.example/main.html?url="));
        }
        // The settings entry opens its own activity instead of ViewActivity.
        my.findViewById(R.id.user_sz).performClick();
        assertEquals(UserSzActivity.class.getName(), className(started()));
    }
}
