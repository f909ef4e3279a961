/*
 * Shows the page that NewsViewActivity opens for a "replay:@" link, and lets the user answer
 * entries through a bottom comment dialog. onCreate takes the page address from the JSON in the
 * "url" extra, applies the login cookie, loads it and intercepts link markers. "login:@" opens
 * login, "replytow:" stores ssid and rid from the link and opens the dialog, and anything else
 * loads in place. The dialog is built once by initDialog and shown by showDialog; its publish
 * button passes the escaped text and both ids to the page's replyAjax function. A successful login
 * reloads the current page with the cookie reapplied.
 */
package com.fx5531.ffx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fx5531.login.LoginActivity;
import com.fx5531.utils.GetCookie;

import org.json.JSONException;
import org.json.JSONObject;

import util.ToastUtil;

public class ReplyActivity extends AppCompatActivity {
    private WebView webViewh;
    private ImageView backPage;
    private String curl;

    private View mAppraiseView;
    private TextView mAppraisePerson,mPublisher;
    private EditText mETAppraise;
    private AlertDialog mAppraiseDialog;
    private String rid;
    /**
     * Ids for the entry being answered, taken from the last replytow link and read when publish is
     * tapped.
     */
    private String ssid;

    //获取activity回传值
    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            // Only request code 1, the login screen, triggers the cookie refresh and reload.
            if (requestCode == 1) {
                GetCookie.setCookie(this);
                webViewh.loadUrl(webViewh.getUrl());
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        //获取上一个activity的参数

        Bundle mBundle = getIntent().getExtras();
        // NewsViewActivity puts the text after its replay marker here; it is parsed as a JSON
        // object whose "url" key gives the page, and on a parse error curl stays null.
        String json = mBundle.getString("url");

        try {
            JSONObject obj = new JSONObject(json);
            curl = obj.optString("url");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //获取控件
        backPage=findViewById(R.id.back_page);

        myListener();

        // Cookie setup runs before the first loadUrl, and again after login before the reload.
        GetCookie.setCookie(this);
        webViewh=findViewById(R.id.webviewh);
        webViewh.loadUrl(curl);
        WebSettings webSettings = webViewh.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        //设置WebView支持放大缩小
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setDefaultTextEncodingName("utf-8");


        //如果不设置WebViewClient，请求会跳转系统浏览器
        webViewh.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL is consumed by returning true; with no replay case here, such links
                // load inside this WebView.
                if (url != null && url.contains("login:@")){
                    Intent intent = new Intent(ReplyActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);

                } else if(url != null && url.contains("replytow:")) {
                    if (mAppraiseDialog == null) {
                        initDialog();
                    }
                    // e.g. "replytow:@12@34" splits into ["replytow:", "12", "34"], giving ssid
                    // "12" and rid "34".
                    String[] ids = url.split("@");
                    ssid =ids[1];
                    rid =ids[2];
                    showDialog("");

                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void myListener(){

        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyActivity.this.finish();
            }
        });
    }

    /**
     * Opens the full-width bottom dialog with an empty input and the keyboard requested; the only
     * caller passes "", so the "回复：" line stays hidden, and the content view appears 340 ms after
     * the dialog shows.
     */
    private void showDialog(String personName) {
        mAppraiseView.setVisibility(View.INVISIBLE);
        mAppraiseDialog.show();
        Window window = mAppraiseDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);

        if (!TextUtils.isEmpty(personName) && personName != null) {
            mAppraisePerson.setVisibility(View.VISIBLE);
            mAppraisePerson.setText("回复：" + personName);
        } else {
            mAppraisePerson.setVisibility(View.GONE);
        }
        mETAppraise.setText("");
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mAppraiseView.setVisibility(View.VISIBLE);
            }
        }, 340);
    }

    /**
     * Called only while mAppraiseDialog is null, so one view, listener and dialog are reused for
     * every later reply.
     */
    private void initDialog() {
        mAppraiseView = View.inflate(ReplyActivity.this, R.layout.dialog_appraise, null);
        mAppraisePerson = mAppraiseView.findViewById(R.id.tv_appraise_person_name);
        mETAppraise = mAppraiseView.findViewById(R.id.et_appraise);
        mPublisher = mAppraiseView.findViewById(R.id.tv_publish);
        mPublisher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != mAppraiseDialog) {
                    String content = mETAppraise.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        // Escaping keeps quotes, backslashes and line breaks in the comment from
                        // ending the JavaScript string; an empty comment shows a hint and keeps
                        // the dialog open.
                        webViewh.loadUrl(String.format("javascript:replyAjax('%s','%s','%s')", escapeJs(content),escapeJs(ssid),escapeJs(rid)));
                        ToastUtil.showShortToast(ReplyActivity.this, "评论成功！");
                        mAppraiseDialog.dismiss();
                    } else {
                        ToastUtil.showShortToast(ReplyActivity.this, "您好像什么都没有告诉我哦！");
                    }
                }
            }
        });

        mAppraiseDialog = new AlertDialog.Builder(this)
                .setView(mAppraiseView).create();
    }

    //转义反斜杠、单引号和换行，避免破坏js字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes and line breaks are escaped, so the added
        // backslashes are not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }



}
