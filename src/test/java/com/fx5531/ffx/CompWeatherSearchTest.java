/*
 * Robolectric tests for the company, weather and search screens. The company tests point the app
 * at a local backend and keep idling the main looper until the Retrofit callback has filled or
 * left empty the pager. The weather test expects five dated tabs starting today. The search tests
 * read the Base64 page path carried in each loaded main.html address.
 */
package com.fx5531.ffx;

import static com.fx5531.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.mockwebserver.MockWebServer;

/** compActivity, WeatherActivity and searchActivity. */
@RunWith(RobolectricTestRunner.class)
public class CompWeatherSearchTest {

    /** The page path that a main.html?url= address carries in Base64. */
    private static String pagePath(String url) {
        // Decodes whatever follows "?url="; the address must contain that marker, or indexOf
        // returns -1 and decoding starts at index 4.
        return new String(Base64.decode(url.substring(url.indexOf("?url=") + 5), Base64.DEFAULT));
    }

    @Test
    public void companiesShowTheBackendsTabsSearchAndGoBack() throws Exception {
        // Two titles and two URLs at matching indexes should produce two tabs.
        MockWebServer server = backend("{\"tilte\":[\"船东\",\"船厂\"],\"url\":[\"http://app.example/k/1\",\"http://app.example/k/2\"]}");
        try {
            final compActivity activity = Robolectric.setupActivity(compActivity.class);
            final ViewPager pager = activity.findViewById(R.id.tab_viewpager);
            // The count reaches 2 only after the callback runs on the main looper, which waitFor
            // keeps idling for at most 5 s.
            waitFor(() -> pager.getAdapter().getCount() == 2);
            // takeRequest confirms that the screen called the company channel endpoint.
            assertEquals("/Api/classTCompany", server.takeRequest().getPath());
            assertEquals("船厂", ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).getText().toString());
            activity.findViewById(R.id.search_but).performClick();
            Intent search = shadowOf(activity).getNextStartedActivity();
            assertEquals(searchActivity.class.getName(), className(search));
            // The search screen takes its section from typeitem, and this screen passes Company.
            assertEquals("Company", search.getStringExtra("typeitem"));
            activity.findViewById(R.id.back_page).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void companiesStayEmptyWhenTheBackendFails() throws Exception {
        // The backend answers with status 500 and no body, so no channel list reaches the screen.
        MockWebServer server = failingBackend();
        try {
            compActivity activity = Robolectric.setupActivity(compActivity.class);
            // settle waits for the request and then idles the looper, so the failure callback has
            // run before the count is checked.
            settle(server);
            assertEquals(0, ((ViewPager) activity.findViewById(R.id.tab_viewpager)).getAdapter().getCount());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void weatherHasTodayAndTheNextFourDays() {
        WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(5, tabs.getTabCount());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.add rolls over month and year ends, so five consecutive dates come out right
        // from any starting day.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 5; i++) {
            String date = format.format(day.getTime());
            assertEquals(date, tabs.getTabAt(i).getText().toString());
            // urlList is read directly; each entry's decoded path requests the simple weather for
            // that tab's date.
            assertEquals("/Base/simpleWeather?date=" + date, pagePath(activity.urlList.get(i)));
            day.add(Calendar.DATE, 1);
        }
        activity.findViewById(R.id.back_page).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchOpensListThenResultsAndResultLinks() {
        searchActivity activity = Robolectric.buildActivity(searchActivity.class,
                new Intent().putExtra("typeitem", "News")).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // On opening, the search screen loads the list page for the given typeitem.
        assertTrue(loaded(webView).startsWith("http://site.example/main.html?url="));
        assertEquals("/News/searchList", pagePath(loaded(webView)));

        EditText input = activity.findViewById(R.id.search_et_input);
        input.setText("油轮");
        activity.findViewById(R.id.tb_submit).performClick();
        // The typed query reaches the page path percent-encoded in the title parameter.
        assertEquals("/News/search?title=%E6%B2%B9%E8%BD%AE", pagePath(loaded(webView)));
        input.setText("散货");
        // The keyboard's search action submits the query just as the button does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("/News/search?title=%E6%95%A3%E8%B4%A7", pagePath(loaded(webView)));

        // comp links open the same detail screen as ship links.
        String[][] links = {{"ios:@", NewsViewActivity.class.getName()}, {"ship:@", ShipViewActivity.class.getName()},
                {"comp:@", ShipViewActivity.class.getName()}};
        assertLinksOpen(activity, webView, links);
        activity.findViewById(R.id.back_page).performClick();
        assertTrue(activity.isFinishing());
    }
}
