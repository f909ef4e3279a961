/*
 * Runs a search screen inside a WebView for the category passed in the "typeitem" extra.
 * searchView builds a path from that category and the query, Base64-encodes it into the page
 * address and loads it. An empty query loads the category's list page; the button and the keyboard
 * search key both reload with the typed text. Links whose URL contains the markers "ios:@",
 * "ship:@" or "comp:@" open native detail activities with the text after the marker, and all other
 * links load in the same WebView.
 */
package com.fx5531.ffx;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class searchActivity extends AppCompatActivity {
    private WebView webView;
    private EditText text;
    private TextView btsearch;
    private ImageView backPage;
    /**
     * Holds the pieces of the last intercepted link after it is split on its marker.
     */
    List<String> urlArr = new ArrayList<String>();
    private String typeitem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        backPage = findViewById(R.id.back_page);
        btsearch = findViewById(R.id.tb_submit);
        text = findViewById(R.id.search_et_input);

        myListener();
        Bundle extras = getIntent().getExtras();
        // Every URL built in searchView includes this value, so callers must supply the "typeitem"
        // extra.
        typeitem = extras.getString("typeitem");
        // The initial load with an empty query shows the category's searchList page.
        searchView("");
    }

    private void myListener() {
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchTitleStr = text.getText().toString();
                hideKeyboard(text);
                searchView(searchTitleStr);
            }
        });

        //键盘搜索键监听
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTitleStr = text.getText().toString();
                    hideKeyboard(text);
                    searchView(searchTitleStr);
                    return true;
                }
                return false;
            }
        });
    }

    //隐藏键盘
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void searchView(String searchTitleStr) {
        // The same WebView is looked up on every search, and its settings and client are applied
        // again each time.
        webView = findViewById(R.id.webview);
        String searchActivityUrl;
        //构建URL地址base64
        String guide_link = "/" + typeitem + "/searchList";
        // For example, typeitem "Company" and query "ab c" give "/Company/search?title=ab%20c",
        // since Uri.encode escapes the space.
        if(!"".equals(searchTitleStr))
            guide_link = "/" + typeitem + "/search?title=" + Uri.encode(searchTitleStr);

        // 进行编码
        String encodedString = Base64.encodeToString(guide_link.getBytes(), Base64.DEFAULT);
        searchActivityUrl = "http://site.example/main.html?url=" + encodedString;
        webView.loadUrl(searchActivityUrl);
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDefaultTextEncodingName("utf-8");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses to load any page whose certificate check fails.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For example, "x ios:@y" splits into "x" and "y", and "y" is passed on to
                // NewsViewActivity as "url".
                if (url != null && url.contains("ios:@")) {
                    urlArr = Arrays.asList(url.split("ios:@"));
                    String nurl = urlArr.get(1);
                    Intent intent = new Intent(searchActivity.this, NewsViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url", nurl);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (url != null && url.contains("ship:@")) {
                    urlArr = Arrays.asList(url.split("ship:@"));
                    String nurl = urlArr.get(1);
                    Intent intent = new Intent(searchActivity.this, ShipViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url", nurl);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (url != null && url.contains("comp:@")) {
                    urlArr = Arrays.asList(url.split("comp:@"));
                    String nurl = urlArr.get(1);
                    // Links marked "comp:@" open ShipViewActivity, the same screen used for ship
                    // links.
                    Intent intent = new Intent(searchActivity.this, ShipViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url", nurl);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else {
                    // Returning true below means this client decides every navigation, so ordinary
                    // links must be loaded here explicitly.
                    view.loadUrl(url);
                }
                return true;
            }

            /**
             * 网页加载结束后，获取网页标题
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.getTitle();
            }
        });
    }
}
