/*
 * Copies saved login and profile values from the private "config" preferences into the WebView
 * cookie store for one host, so pages loaded on that host receive them.
 */
package com.fx5531.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class GetCookie {

	// Clears session cookies, then writes the saved user values as cookies for the app's web host;
	// cupw is marked Secure, so it is sent over HTTPS only.
	public static void setCookie(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Missing keys fall back to 0 or an empty string, so every cookie is still written; with
		// no saved city the cookie is city=0, and with no uid it is uid= with an empty value.
		int cityid = preferences.getInt("cityid", 0);
		String city = "city=" + cityid;
		String url = "http://app.example/";
		String uid = preferences.getString("uid", "");
		String uuid = "uid=" + uid;
		String userName = preferences.getString("userName", "");
		String UUserName = "userName=" + userName;
		String cupw = preferences.getString("cupw", "");
		String ucupw = "cupw=" + cupw + "; Secure";
		String ran = preferences.getString("ran", "");
		String uran = "ran=" + ran;
		String pic = preferences.getString("pic", "");
		String upic = "pic=" + pic;
		String sex = preferences.getString("sex", "");
		String usex = "sex=" + sex;
		String time = preferences.getString("time", "");
		String utime = "time=" + time;

		CookieManager cookieManager = CookieManager.getInstance();

		// Lollipop and later remove session cookies through the newer call and then flush; older
		// versions use the single-call removal and persist it with a CookieSyncManager sync.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeSessionCookies(null);
			cookieManager.flush();
		} else {
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		}
		cookieManager.setAcceptCookie(true);
		// Each call stores one cookie, because a cookie string holds one name=value pair plus
		// optional attributes; values go in exactly as stored, without encoding.
		cookieManager.setCookie(url, city);
		cookieManager.setCookie(url, uuid);
		cookieManager.setCookie(url, UUserName);
		cookieManager.setCookie(url, ucupw);
		cookieManager.setCookie(url, uran);
		cookieManager.setCookie(url, upic);
		cookieManager.setCookie(url, usex);
		cookieManager.setCookie(url, utime);
	}
}
