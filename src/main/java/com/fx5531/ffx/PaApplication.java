/*
 * Runs once at process start, initialising MobSDK and then the app-wide context holder before any
 * activity starts.
 */
package com.fx5531.ffx;

import android.app.Application;

import com.fx5531.utils.GlobalAppContext;
import com.mob.MobSDK;

public class PaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化MobSDK
        MobSDK.init(this);
        //初始化自定义global 变量
        GlobalAppContext.init(this);
    }
}
