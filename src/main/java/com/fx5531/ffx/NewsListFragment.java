/*
 * Shows news channels as scrollable tabs over a pager of web pages, with search, avatar and
 * channel-picker buttons in the header. titleList and urlList start empty and are given by
 * reference to MorePagerAdapter. When the channel request answers, they are cleared and refilled,
 * and the adapter is notified, which rebuilds the tabs. The channel picker receives the titles and
 * calls onSelect to jump to a tab. The avatar comes from the "config" preference "pic" when the
 * view is built, and again after a request-code-1 activity returns RESULT_OK.
 */
package com.fx5531.ffx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fx5531.http.PaHttpClient;
import com.fx5531.http.bean.ChannelPojo;
import com.fx5531.login.LoginActivity;
import com.fx5531.login.ViewActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsListFragment extends Fragment implements ChannelFragment.OnSelectListener{

    /**
     * Shared with mMorePagerAdapter, so both lists must be changed in place rather than
     * reassigned, or the adapter keeps showing the old ones.
     */
    List<String> titleList = new ArrayList<String>();
    List<String> urlList = new ArrayList<String>();
    private MorePagerAdapter mMorePagerAdapter;
    private TabLayout tabLayout = null;
    private ViewPager vp_pager;

    private ImageView bt_search;
    private ImageView bt_my;
    private TextView bt_channel;

    private String pic;

    /**
     * Request code whose RESULT_OK return refreshes the avatar.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * The profile page is started with code 2, so its return leaves the avatar unchanged; login
     * and search use code 1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == FILECHOOSER_RESULTCODE) {
            SharedPreferences preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            pic = preferences.getString("pic", "");
            if (!"".equals(pic)) {
                String url = "http://images.app.example/top/"+pic+"_300";
                Glide.with(getActivity()).load(url).into(bt_my);
            } else {
                bt_my.setImageResource(R.mipmap.my);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment, container, false);
        //绑定控件
        tabLayout = view.findViewById(R.id.tablayout);
        vp_pager = view.findViewById(R.id.tab_viewpager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The adapter is created over the still-empty lists, so the pager shows no pages until the
        // channel response arrives.
        mMorePagerAdapter = new MorePagerAdapter(this.getActivity(), titleList, urlList);
        vp_pager.setAdapter(mMorePagerAdapter);
        // Tabs take their labels from the adapter's getPageTitle and follow its changes, so they
        // fill in once the lists are refilled and notified.
        tabLayout.setupWithViewPager(vp_pager);

        bt_search = view.findViewById(R.id.search_but);
        bt_my = view.findViewById(R.id.my);
        bt_channel = view.findViewById(R.id.channel_but);

        myListener();  //监听

        SharedPreferences preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        pic = preferences.getString("pic","");
        if (!"".equals(pic)) {
            String url = "http://images.app.example/top/"+pic+"_300";
            Glide.with(getActivity()).load(url).into(bt_my);
        } else {
            bt_my.setImageResource(R.mipmap.my);
        }

        //预加载3个页面，也就是说向左向右各滑动三个都不延时
        vp_pager.setOffscreenPageLimit(3);

        //获取频道标题和地址
        PaHttpClient.getJarvisService().getClassTNews()
                .enqueue(new Callback<ChannelPojo>() {
                    @Override
                    public void onResponse(Call<ChannelPojo> call, Response<ChannelPojo> response) {

                        // A null body, e.g. from an unsuccessful response, returns early and
                        // leaves the current tabs untouched.
                        ChannelPojo channels = response.body();
                        if (channels == null) {
                            return;
                        }

                        titleList.clear();
                        urlList.clear();

                        // Titles and URLs are paired by index, so both lists are refilled from the
                        // same response.
                        titleList.addAll(channels.getTilte());

                        //缓存到urlList和titleList内
                        urlList.addAll(channels.getUrl());

                        // Must come after the list changes, so the pager and its tabs pick up the
                        // new count and titles.
                        mMorePagerAdapter.notifyDataSetChanged();
                    }

                    // A network failure changes nothing, which leaves the pager empty if it
                    // happens on the first load.
                    @Override
                    public void onFailure(Call<ChannelPojo> call, Throwable throwable) {

                    }
                });
        return view;
    }

    private void myListener() {
        //频道列表
        bt_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current titles, and with this fragment as its target it
                // reports the chosen index back through onSelect.
                ChannelFragment channelFragment = ChannelFragment.newInstance(titleList);
                channelFragment.setTargetFragment(NewsListFragment.this, 0);
                channelFragment.show(getFragmentManager(), "channel");
            }
        });
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),searchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putCharSequence("typeitem","News");
                intent.putExtras(bundle);
                startActivityForResult(intent,FILECHOOSER_RESULTCODE);
            }
        });
        bt_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                // An empty uid means not logged in, so the login screen opens with code 1 and a
                // successful login refreshes the avatar.
                if ("".equals(preferences.getString("uid",""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                } else {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("curl", "http://mobile.app.example/main.html?url=L1VzZXIvQmFzZS91c2VyQWRk");
                    bundle.putCharSequence("ctitle","个人信息");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,2);
                }
            }
        });
    }

    @Override
    public void onSelect(int position) {
        // Jumps straight to the chosen channel without the swipe animation; positions follow
        // titleList order.
        vp_pager.setCurrentItem(position, false);
    }
}
