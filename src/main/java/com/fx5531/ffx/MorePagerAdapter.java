/*
 * Supplies the pages of a tabbed pager. Each page is a pull-to-refresh WebView that loads the URL
 * at the same index as its title. The caller's title and URL lists are read live, so refilling
 * them and calling notifyDataSetChanged rebuilds the pages. Links carrying one of several marker
 * strings open native activities through the owning activity. One marker hands the link to a
 * specific external app if it is installed, and all other links load in place. Page load progress
 * drives the refresh spinner.
 */
package com.fx5531.ffx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fx5531.login.ViewActivity;
import com.fx5531.utils.GetCookie;

import java.util.List;

import util.ToastUtil;

public class MorePagerAdapter extends PagerAdapter {
    private Activity mActivity;
    private List<String> mTitleList;
    private List<String> mUrlList;

    public MorePagerAdapter(Activity context, List<String> titleList, List<String> urlList) {
        this.mActivity = context;
        this.mTitleList = titleList;
        this.mUrlList = urlList;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key object, so an identity check is
        // enough.
        return view == object;
    }

    /**
     * Returns 0 while either list is missing; otherwise it counts titles, and instantiateItem
     * expects mUrlList to have an entry at every title index.
     */
    @Override
    public int getCount() {
        if (mTitleList == null) {
            return 0;
        }
        if (mUrlList == null) {
            return 0;
        }
        return mTitleList.size();
    }

    /**
     * Builds a new page whenever the pager asks for one, and attaches it to the container before
     * returning it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_refresh_webview, container, false);
        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_ly);
        final WebView webView = view.findViewById(R.id.webview);
        // Cookies are set before the page's loadUrl below, so the first request can carry them.
        GetCookie.setCookie(mActivity.getApplicationContext());

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever page this WebView currently shows.
                webView.loadUrl(webView.getUrl());
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");


        //设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // This later call is the one in effect, so pages are fetched without the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        webView.loadUrl(mUrlList.get(position));

        webView.setWebViewClient(new WebViewClient (){


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load.
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url!=null && url.contains("ios:@")) {
                    String nurl = url.split("ios:@")[1];
                    Intent intent = new Intent(mActivity,NewsViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",nurl);

                    intent.putExtras(bundle);
                    // Request code 1 goes to mActivity's onActivityResult, not to any fragment.
                    mActivity.startActivityForResult(intent,1);
                } else if(url!=null && url.contains("aclist:@")) {
                    String nurl = url.split("aclist:@")[1];
                    Intent intent = new Intent(mActivity,ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",nurl);
                    intent.putExtras(bundle);
                    mActivity.startActivityForResult(intent,1);
                } else if(url!=null && url.contains("ship:@")) {
                    String nurl = url.split("ship:@")[1];
                    Intent intent = new Intent(mActivity,ShipViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",nurl);
                    intent.putExtras(bundle);
                    mActivity.startActivityForResult(intent,1);
                } else if(url!=null && url.contains("comp:@")) {
                    String nurl = url.split("comp:@")[1];
                    Intent intent = new Intent(mActivity,ShipViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",nurl);
                    intent.putExtras(bundle);
                    mActivity.startActivityForResult(intent,1);
                } else if(url!=null && url.contains("curl:@")) {
                    String nurl = url.split("curl:@")[1];
                    Intent intent = new Intent(mActivity,ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",nurl);
                    intent.putExtras(bundle);
                    mActivity.startActivityForResult(intent,1);
                } else if(url!=null && url.contains("tb:@")) {
                    String nurl = url.split("tb:@")[1];
                    // The target is viewed only inside one specific app package; if that package
                    // is not found, a short toast is shown and nothing loads.
                    boolean isInstalled = checkPackage(mActivity,"com.taobao.taobao");
                    if(isInstalled){
                        Intent taobaointent = new Intent();
                        taobaointent.setAction(Intent.ACTION_VIEW);
                        taobaointent.setData(Uri.parse(nurl));
                        taobaointent.setPackage("com.taobao.taobao");
                        mActivity.startActivityForResult(taobaointent,1);
                    }else{
                        ToastUtil.showShortToast(mActivity,"请先下载淘宝app 才可领券");
                    }
                } else {
                    // Unmarked links stay in this page's WebView.
                    view.loadUrl(url);
                }
                // Every branch handled the link, so the WebView never navigates by itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        container.addView(view);

        //加载进度
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the spinner stops. Below that it is switched on only if it is not already
                // running, so a link load shows progress and a user refresh is not restarted.
                if (newProgress == 100){
                    swipeLayout.setRefreshing(false);
                } else {
                    if(!swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(true);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page; revisiting this position later builds a new WebView and loads the
        // page again.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }

    /**
     * Returns true when the package manager knows the package; GET_UNINSTALLED_PACKAGES also
     * matches apps removed with their data kept. A null or empty name returns false without a
     * lookup.
     */
    public static boolean checkPackage(Context context,String packageName) {
        if (packageName==null || "".equals(packageName)) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
