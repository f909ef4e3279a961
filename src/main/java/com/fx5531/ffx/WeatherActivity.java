/*
 * Shows five scrollable tabs, one per day starting today, each holding a web page for that date's
 * weather. The adapter receives the two empty lists first, the loop then fills them in step, and
 * notifyDataSetChanged makes the pager pick up the new entries. Entry i of titleList must stay
 * paired with entry i of urlList.
 */
package com.fx5531.ffx;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherActivity extends AppCompatActivity {
    List<String> titleList = new ArrayList<>();
    List<String> urlList = new ArrayList<>();
    private MorePagerAdapter mMorePagerAdapter;
    private TabLayout tabLayout = null;
    private ViewPager vp_pager;
    private ImageView backPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = findViewById(R.id.tablayout);
        vp_pager = findViewById(R.id.tab_viewpager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mMorePagerAdapter = new MorePagerAdapter(this, titleList, urlList);
        vp_pager.setAdapter(mMorePagerAdapter);
        tabLayout.setupWithViewPager(vp_pager);

        backPage = findViewById(R.id.back_page);

        myListener();

        // A limit of 5 keeps all five day pages alive once loaded, so switching tabs does not
        // reload them.
        vp_pager.setOffscreenPageLimit(5);

        // 获取时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        // For i = 0 this gives today and for i = 4 the date four days later; Calendar.add rolls
        // over month and year boundaries.
        for (int i=0; i<5; i++){
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.add(Calendar.DATE, i);
            String date = sdf.format(c.getTime());
            titleList.add(date);
            String weatherPath = "/Base/simpleWeather?date=" + date;
            // The query path is Base64-encoded and passed as the url parameter of the shared page
            // address.
            String weatherPath64 = Base64.encodeToString(weatherPath.getBytes(), Base64.DEFAULT);
            String weatherUrl = "http://site.example/main.html?url=" + weatherPath64;
            urlList.add(weatherUrl);
        }
        // Required because the adapter was handed the lists before they were filled.
        mMorePagerAdapter.notifyDataSetChanged();
    }

    private void myListener() {
        //返回
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
