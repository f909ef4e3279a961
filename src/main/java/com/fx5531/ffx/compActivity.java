/*
 * Shows company channel tabs whose titles and page addresses come from an asynchronous server call
 * through PaHttpClient. The adapter is bound to the two empty lists at startup, and the Retrofit
 * callback later replaces their contents and notifies it, so the screen starts with no tabs. The
 * search icon opens searchActivity with typeitem "Company", and the back icon closes the activity.
 */
package com.fx5531.ffx;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.fx5531.http.PaHttpClient;
import com.fx5531.http.bean.ChannelPojo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class compActivity extends AppCompatActivity {
    List<String> titleList = new ArrayList<>();
    List<String> urlList = new ArrayList<>();
    private MorePagerAdapter mMorePagerAdapter;
    private TabLayout tabLayout = null;
    private ViewPager vp_pager;
    private ImageView bt_search;
    private ImageView backPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comp);

        tabLayout = findViewById(R.id.tablayout);
        vp_pager = findViewById(R.id.tab_viewpager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mMorePagerAdapter = new MorePagerAdapter(this, titleList, urlList);
        vp_pager.setAdapter(mMorePagerAdapter);
        tabLayout.setupWithViewPager(vp_pager);

        bt_search = findViewById(R.id.search_but);
        backPage = findViewById(R.id.back_page);

        myListener();

        // Keeps up to three pages on each side of the current tab alive.
        vp_pager.setOffscreenPageLimit(3);

        // Retrofit delivers these callbacks on the Android main thread, so the lists and adapter
        // can be changed directly inside them.
        PaHttpClient.getJarvisService().getClassTCompany().enqueue(new Callback<ChannelPojo>() {
            @Override
            public void onResponse(Call<ChannelPojo> call, Response<ChannelPojo> response) {
                ChannelPojo channels = response.body();
                // A missing body, as with an error status, leaves the tabs as they are.
                if (channels == null) {
                    return;
                }
                // Clearing first keeps a repeated response from duplicating tabs; the title and
                // URL lists are expected to come back in matching order and length.
                titleList.clear();
                urlList.clear();
                titleList.addAll(channels.getTilte());
                urlList.addAll(channels.getUrl());
                mMorePagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ChannelPojo> call, Throwable t) {

            }
        });
    }

    private void myListener() {
        //搜索
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //启动搜索界面
                Intent intent = new Intent(compActivity.this, searchActivity.class);
                Bundle bundle = new Bundle();
                // searchActivity builds its paths from this value, for example
                // "/Company/searchList".
                bundle.putCharSequence("typeitem", "Company");
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        //返回
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
