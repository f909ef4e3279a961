package com.fx5531.ffx;

import static com.fx5531.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here: PaApplication, then MainActivity, against the backend
 * that the system property fx5531.api names (start.sh starts the stand-in and sets it). Prints what the
 * home page loaded and the channel tabs that the Ship and News tabs got from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + ", backend: " + System.getProperty("fx5531.api"));
        WebView home = activity.findViewById(R.id.webview);
        System.out.println("MainActivity, home page loaded: " + shadowOf(home).getLastLoadedUrl());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        int[] tabs = {R.id.navigation_comp, R.id.navigation_notifications};
        for (int tab : tabs) {
            navigation.setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager shown = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (!fragment.isHidden()) {
                    shown = fragment.getView().findViewById(R.id.tab_viewpager);
                }
            }
            final ViewPager pager = shown;
            waitFor(() -> pager.getAdapter().getCount() > 0);
            System.out.println(navigation.getMenu().findItem(tab).getTitle() + " tab channels:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("  " + pager.getAdapter().getPageTitle(i));
            }
        }
    }
}
