/*
 * Hosts the shipping channel tabs: a scrollable TabLayout bound to a ViewPager whose
 * MorePagerAdapter was given titleList and urlList. onCreateView builds the views, shows the
 * stored avatar or a default icon, then requests the channel list. The response clears and refills
 * both lists in place and notifies the adapter rather than replacing the lists the adapter holds.
 * The channel button opens a ChannelFragment with this fragment as target so it can reach
 * onSelect. Returning with request code 1 and RESULT_OK reloads the avatar from the stored "pic"
 * value.
 */
package com.fx5531.ffx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

public class ShipFragment extends Fragment implements ChannelFragment.OnSelectListener{
    private TabLayout tabLayout = null;
    private  ViewPager vp_pager;
    private ImageView bt_search,bt_my;
    private TextView bt_channel;
    private String pic;

    /**
     * Parallel lists of tab titles and page addresses, empty until the channel request succeeds
     * and refilled together from one response.
     */
    List<String> titleList = new ArrayList<String>();
    List<String> urlList = new ArrayList<String>();

    private MorePagerAdapter mMorePagerAdapter;


    //获取activity回传值
    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from both the search and login screens, so either refreshes the
        // avatar; code 2 from the profile page is not handled.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 1) {
                pic = this.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("pic" ,"");
                if (!TextUtils.isEmpty(pic)) {
                    // The avatar address appends "_300" to the stored value, e.g. pic "abc" ends
                    // the address in "abc_300"; an empty value falls back to the bundled icon.
                    String picUrl= "http://images.example/top/"+ pic +"_300";
                /*添加头像*/
                    Glide.with(this.getActivity()).load(picUrl).into(bt_my);
                } else {
                    bt_my.setImageResource(R.mipmap.my);
                }
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ship_fragment, container, false);
        /*初始化控件*/
        tabLayout = view.findViewById(R.id.tablayout);
        vp_pager = view.findViewById(R.id.tab_viewpager);

        /*初始化 tabLayout */
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        mMorePagerAdapter = new MorePagerAdapter(getActivity(), titleList, urlList);

        vp_pager.setAdapter(mMorePagerAdapter);

        // Tabs take their titles from the adapter, so they fill in once notifyDataSetChanged runs
        // in the channel callback.
        tabLayout.setupWithViewPager(vp_pager);
        /*初始化和登入页面*/
        bt_search=view.findViewById(R.id.search_but);
        bt_my =view.findViewById(R.id.my);
        bt_channel = view.findViewById(R.id.channel_but);
        //监听按钮
        myListener();
        // Same avatar logic as onActivityResult, applied when the view is first created.
        pic = this.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("pic" ,"");
        if (!TextUtils.isEmpty(pic)) {
            String picUrl= "http://images.example/top/"+ pic +"_300";
                /*添加头像*/
            Glide.with(this.getActivity()).load(picUrl).into(bt_my);
        } else {
            bt_my.setImageResource(R.mipmap.my);
        }
        // Keeps up to three pages on each side of the current one alive off screen.
        vp_pager.setOffscreenPageLimit(3);

        //设置头部栏目
        PaHttpClient.getJarvisService().getClassTShip().enqueue(new Callback<ChannelPojo>() {
            @Override
            public void onResponse(Call<ChannelPojo> call, Response<ChannelPojo> response) {
                ChannelPojo channels = response.body();
                // A response without a body, such as an HTTP error, leaves the current tabs
                // unchanged; a network failure is ignored as well.
                if (channels == null) {
                    return;
                }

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

        return view;
    }

    private void myListener(){
        //频道列表
        bt_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current title list, and the target fragment gives it a route
                // back to onSelect.
                ChannelFragment channelFragment = ChannelFragment.newInstance(titleList);
                channelFragment.setTargetFragment(ShipFragment.this, 0);
                channelFragment.show(getFragmentManager(), "channel");
            }
        });
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), searchActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putCharSequence("typeitem", "Base");
                intent.putExtras(mBundle);

                startActivityForResult(intent, 1);
            }
        });

        bt_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入
                String uid = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("uid" ,"");

                // A stored uid opens the profile page in ViewActivity with request code 2;
                // otherwise login opens with code 1, whose success updates the avatar.
                if(!TextUtils.isEmpty(uid)){
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putCharSequence("curl","http://app.example/main.html?url=L1VzZXIvQmFzZS91c2VyQWRk");
                    mBundle.putCharSequence("ctitle","个人信息");

                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 2);

                } else {
                    //如果没有登人
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                }}
        });


    }

    @Override
    public void onSelect(int i) {
        // Jumps straight to tab i without the scroll animation.
        vp_pager.setCurrentItem(i, false);
    }


}
