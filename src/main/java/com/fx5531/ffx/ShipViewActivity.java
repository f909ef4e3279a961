/*
 * Shows a shipping page in a WebView under a toolbar and lets the user share it. onCreate parses
 * the JSON in the "url" extra into the page address, share address, decoded title and image,
 * applies the login cookie and loads the page. Its WebViewClient opens login for "login:@" links,
 * hands "tel:" links to the system through ACTION_VIEW, rewrites "sms:" links to "smsto:" for an
 * ACTION_SENDTO message screen, and loads anything else in place. After a successful login the
 * cookie is reapplied and the current page reloaded.
 */
package com.fx5531.ffx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fx5531.login.LoginActivity;
import com.fx5531.utils.GetCookie;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipViewActivity extends AppCompatActivity {
	private WebView webViewh;
    private ImageView backPage;
	private ImageView bt_share;
	private String curl;
	private String ctitle;
	private String pic;
	/**
	 * Share address, distinct from curl, which is the page loaded in the WebView.
	 */
	private String wurl;


	//获取activity回传值
	@Override
	public  void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK){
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
		setContentView(R.layout.activity_shop_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		//获取上一个activity的参数
		Bundle mBundle = getIntent().getExtras();
		// The extra is a JSON object; a parse error is only logged and leaves every field null,
		// while missing keys become empty strings.
		String json = mBundle.getString("url");

		try {
			JSONObject obj = new JSONObject(json);
			curl = obj.optString("url");
			wurl = obj.optString("wurl");
			ctitle = obj.optString("title");
			// The title arrives URL-encoded, e.g. "a%20b" decodes to "a b".
			ctitle= URLDecoder.decode(ctitle);
			pic = obj.optString("pic");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		//获取控件
        backPage=findViewById(R.id.back_page);
		bt_share=findViewById(R.id.share);

        myListener();

	    // Cookie setup precedes the first loadUrl, as it precedes the reload after login.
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
                // The login check comes first, so a link holding both markers opens login; every
                // URL is consumed by returning true.
                if (url != null && url.contains("login:@")){
                    Intent intent = new Intent(ShipViewActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);

                } else if (url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);

				} else if (url.startsWith("sms:")){
					String smsto = "smsto:";
					// The number after "sms:" is kept and given the "smsto:" scheme, e.g.
					// "sms:123" becomes "smsto:123".
					String smstopNumber = url.substring("sms:".length());
					Uri smstoUri = Uri.parse(smsto + smstopNumber);
					Intent i = new Intent();
					//设置intent的action为ACTION_SENDTO
					i.setAction(Intent.ACTION_SENDTO);
					//设置intent的data为Uri
					i.setData(smstoUri);

					//启动intent
					startActivity(i);
				}else {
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
				ShipViewActivity.this.finish();
			}
		});

		bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showShare();

			}
		});
    }
		
	/**
	 * ctitle fills title, text and comment, wurl fills every link field, and pic is the image, all
	 * set in onCreate before any click can reach here.
	 */
	private void showShare(){

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(ctitle);
		oks.setTitleUrl(wurl);
		oks.setText(ctitle);
		oks.setImageUrl(pic);
		oks.setUrl(wurl);
		oks.setComment(ctitle);
		oks.setSite("示例航运");
		oks.setSiteUrl(wurl);
		// 启动分享GUI
		oks.show(this);
	}

}
