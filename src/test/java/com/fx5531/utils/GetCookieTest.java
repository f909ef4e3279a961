/*
 * Checks that GetCookie.setCookie turns the saved user into cookies for the app host. city=0 and
 * each user field are expected on the http URL, empty ones such as ran= included. cupw is expected
 * only on the https URL.
 */
package com.fx5531.utils;

import static com.fx5531.TestSupport.saveUser;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetCookieTest {

    @Test
    public void savedUserBecomesCookiesOfTheAppHost() {
        saveUser("u5", "p5");
        GetCookie.setCookie(RuntimeEnvironment.getApplication());
        String cookies = CookieManager.getInstance().getCookie("http://app.example/");
        for (String cookie : new String[] {"city=0", "uid=u5", "userName=张三", "pic=p5", "ran=", "sex=", "time="}) {
            assertTrue(cookie, cookies.contains(cookie));
        }
        assertFalse(cookies.contains("cupw="));
        assertTrue(CookieManager.getInstance().getCookie("https://app.example/").contains("cupw="));
    }
}
