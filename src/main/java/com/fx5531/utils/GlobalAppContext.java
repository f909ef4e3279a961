/*
 * Holds the application context passed through init so that static helpers such as PrefsUtil can
 * reach it; getApplicationContext returns null until init has run.
 */
package com.fx5531.utils;

import android.content.Context;

/**
 * 保存 Application 的 Context，供没有 Context 的地方使用。
 */
public class GlobalAppContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }
}
