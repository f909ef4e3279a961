/*
 * Reads the default SharedPreferences through GlobalAppContext, so GlobalAppContext.init must run
 * before the first call.
 */
package com.fx5531.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的默认 SharedPreferences（不是保存登录信息的 "config"），清除缓存时清空。
 */
public class PrefsUtil {

    public static SharedPreferences getInstance() {
        return PreferenceManager.getDefaultSharedPreferences(GlobalAppContext.getApplicationContext());
    }
}
