/*
 * Hosts the home tab: a WebView inside a pull-to-refresh layout shows a fixed mobile start page,
 * with a search button and an avatar button above it. shouldOverrideUrlLoading inspects every link
 * the page tries to open. A URL containing one of several marker strings launches a native
 * activity, and any other link loads in the same WebView. The avatar is read from the "config"
 * preference "pic" when the view is built, and again when an activity started by this fragment
 * with request code 1 returns RESULT_OK, so logging in refreshes it.
 */
package com.fx5531.ffx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fx5531.login.LoginActivity;
import com.fx5531.login.ViewActivity;

public class HomeFragment extends Fragment {

    private WebView webViewh;

    private SwipeRefreshLayout swipeLayout;
    private String curl;

    private ImageView bt_search;
    private ImageView bt_my;

    private String pic;
    private String uid;

    /**
     * Request code used for every activity launched from this screen; onActivityResult reacts only
     * to this code together with RESULT_OK.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Only activities started through this fragment's own startActivityForResult report back here;
     * those started through getActivity().startActivityForResult deliver their result to the host
     * activity instead. An empty "pic" falls back to the bundled default icon.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == FILECHOOSER_RESULTCODE) {
            SharedPreferences preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            pic = preferences.getString("pic", "");
            if (!"".equals(pic)) {
                // The stored picture id becomes a 300-size image URL, e.g. pic "abc" gives
                // .../top/abc_300, which Glide loads into the avatar button.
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
        View view = inflater.inflate(R.layout.home_fragment, container, false);


        bt_search = view.findViewById(R.id.search_but);
        bt_my = view.findViewById(R.id.my);
        webViewh = view.findViewById(R.id.webview);

        myListener();  //监听

        SharedPreferences preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        pic = preferences.getString("pic","");
        if (!"".equals(pic)) {
            String url = "http://images.app.example/top/"+pic+"_300";
            Glide.with(getActivity()).load(url).into(bt_my);
        } else {
            bt_my.setImageResource(R.mipmap.my);
        }
        curl = "http://mobile.app.example/main.html";
        swipeLayout = view.findViewById(R.id.swipe_ly);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Reloads whatever page is currently shown, not necessarily the start page;
                // onPageFinished clears the spinner again.
                webViewh.loadUrl(webViewh.getUrl());
            }
        });

        webViewh.loadUrl(curl);
        webViewh.getSettings().setJavaScriptEnabled(true);
        webViewh.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewh.getSettings().setLoadWithOverviewMode(true);
        webViewh.getSettings().setSupportZoom(true);//支持缩放
        webViewh.getSettings().setUseWideViewPort(true);
        webViewh.getSettings().setBuiltInZoomControls(true);
        webViewh.getSettings().setDefaultTextEncodingName("utf-8");

        webViewh.setWebViewClient(new WebViewClient (){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url!=null && url.contains("ios:@")) {
                    String nurl = url.split("ios:@")[1];
                    Intent intent = new Intent(getActivity(),NewsViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",nurl);

                    intent.putExtras(bundle);
                    // Started from the host activity, so its result does not reach this fragment's
                    // onActivityResult.
                    getActivity().startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                } else if(url!=null && url.contains("login:@")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Started from the fragment itself, so a RESULT_OK return from login triggers
                    // the avatar refresh above.
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                } else if(url!=null && url.contains("ship:@")) {
                    String nurl = url.split("ship:@")[1];
                    Intent intent = new Intent(getActivity(),ShipViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",nurl);

                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                } else if(url!=null && url.contains("company:@")) {
                    Intent intent = new Intent(getActivity(),compActivity.class);
                    startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                } else if(url!=null && url.contains("aurl:@")) {
                    String nurl = url.split("aurl:@")[1];
                    Intent intent = new Intent(getActivity(),ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",nurl);

                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                } else if(url!=null && url.contains("tq:@")) {
                    Intent intent = new Intent(getActivity(),WeatherActivity.class);
                    startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                }
                else {
                    // Unmarked links stay inside this WebView.
                    view.loadUrl(url);
                }
                // Every branch handles the link itself, including the plain reload in the else
                // branch, so the WebView is told not to navigate on its own.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the pull-to-refresh spinner after any page finishes, whether the load
                // came from a refresh or from a tapped link.
                swipeLayout.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * Wires the two header buttons; it must run after the views are looked up in onCreateView,
     * because it calls methods on bt_search and bt_my.
     */
    private void myListener() {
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
                // Login state is read again on every tap, so a login that happened elsewhere takes
                // effect without rebuilding the view; an empty uid means not logged in.
                uid = preferences.getString("uid","");
                if (!"".equals(uid)) {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    // The profile page is passed under the keys "curl" and "ctitle", not the "url"
                    // key that the marker links use.
                    bundle.putCharSequence("curl", "http://mobile.app.example/main.html?url=L1VzZXIvQmFzZS91c2VyQWRk");
                    bundle.putCharSequence("ctitle","个人信息");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                }
            }
        });
    }
}
