/*
 * Runs a settings screen that shows the app's cache size, clears cached data in the background,
 * and logs the user out. onCreate reads the stored uid from the "config" preferences, finds the
 * views, fills the size label and hides the logout button when no uid is stored, and only then
 * calls myListener, which depends on those views already being found. Logging out removes the
 * account keys from "config" and returns RESULT_OK with a "refreshData" extra to the caller.
 */
package com.fx5531.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fx5531.ffx.R;
import com.fx5531.utils.CacheDataManager;
import com.fx5531.utils.GlobalAppContext;
import com.fx5531.utils.PrefsUtil;

import util.ToastUtil;

public class UserSzActivity extends AppCompatActivity {

    private ImageView backPage;
    private Button outbnt;
    private LinearLayout clearbnt;
    private TextView mCacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sz);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty string stands for "not logged in"; it is the default when no uid is stored and
        // is checked below to hide the logout button.
        String uid = getSharedPreferences("config",
                MODE_PRIVATE).getString("uid", "");


        FloatingActionButton fab = findViewById(R.id.fab);
        backPage = findViewById(R.id.back_page);
        outbnt = findViewById(R.id.user_out);
        clearbnt = findViewById(R.id.clear_hc);
        mCacheSize = findViewById(R.id.tv_cache_size);
        try {
            // When the size text contains "BYTE" in any case, it is upper-cased and shortened,
            // e.g. "0.0Byte" becomes "0.0B"; any other text is shown unchanged.
            String cacheSize = CacheDataManager.getTotalCacheSize(GlobalAppContext.getApplicationContext());
            if(cacheSize.toUpperCase().contains("BYTE"))
            {
                mCacheSize.setText(cacheSize.toUpperCase().replace("BYTE","B"));
            }else{
                mCacheSize.setText(cacheSize);
            }
        } catch (Exception e) {
            Log.d("SJG",e.getMessage());
        }
        if ("".equals(uid))
        {
            outbnt.setVisibility(View.GONE);
        }

        myListener();
    }



    private void myListener() {
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearbnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs on AsyncTask's shared thread pool so the disk work stays off the
                // main thread; every view update is posted back to the main looper, because views
                // may only be touched there.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {

                        // Preferences are cleared first and then the cache; an exception in either
                        // step skips the success post and shows the failure toast instead.
                        try {
                            //1.清除SharePreference数据
                            PrefsUtil.getInstance().edit().clear().apply();
                            //2.清除内部缓存数据
                            CacheDataManager.clearAllCache(GlobalAppContext.getApplicationContext());

                            //清空缓存大小TextView
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(UserSzActivity.this, "清除缓存成功");
                                    // The label is blanked rather than refilled with a recomputed
                                    // size.
                                    mCacheSize.setText("");
                                }
                            });
                        } catch (Exception e) {
                            //更新UI
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(UserSzActivity.this, "清除缓存失败");
                                }
                            });
                        }
                    }
                });
            }
        });

        outbnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these seven keys are removed from "config"; any other entries stay. commit
                // writes synchronously, so the keys are gone before the result is handed back.
                SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
                editor.remove("uid");
                editor.remove("userName");
                editor.remove("cupw");
                editor.remove("pic");
                editor.remove("ran");
                editor.remove("sex");
                editor.remove("time");
                editor.commit();

                Intent intent =new Intent();
                // The caller receives RESULT_OK with "result" set to "refreshData" so it can
                // reload its user data.
                intent.putExtra("result", "refreshData");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }



}
