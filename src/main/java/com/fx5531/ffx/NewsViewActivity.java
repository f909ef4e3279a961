/*
 * Shows one news page in a WebView and lets the reader share it or post comments. onCreate reads a
 * JSON string from the "url" extra into the page, share and title fields, applies the login
 * cookie, loads the page and installs a WebViewClient that turns link markers into a login screen,
 * a ReplyActivity or the comment dialog. The dialog is built lazily by initDialog and shown by
 * showDialog. Its publish button hands the text, with the ssid and rid set just before showing, to
 * the page's replyAjax JavaScript function. Returning from login or reply with RESULT_OK reapplies
 * the cookie and reloads the current page.
 */
package com.fx5531.ffx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fx5531.login.LoginActivity;
import com.fx5531.utils.GetCookie;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import util.ToastUtil;

public class NewsViewActivity extends AppCompatActivity {
	private WebView webViewh;
    private ImageView backPage;
	private ImageView bt_share;
	/**
	 * Address loaded into the WebView; wurl, by contrast, is the address handed to the share
	 * panel.
	 */
	private String curl;
	private String ctitle;
	private String pic;
	private String wurl;
    private View mAppraiseView;
    private TextView mAppraisePerson,mAppraise,mPublisher;
    private EditText mETAppraise;
    private AlertDialog mAppraiseDialog;
    /**
     * Ids sent to replyAjax with the comment: both are "0" when the comment button opens the
     * dialog, and they are taken from the link on the replytow path.
     */
    private String rid;
    private String ssid;


	//获取activity回传值
	@Override
	public  void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is used for both LoginActivity and ReplyActivity, so an OK result from
		// either refreshes the cookie and reloads the page.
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
		setContentView(R.layout.activity_home_view);

		//获取上一个activity的参数
		Bundle mBundle = getIntent().getExtras();
		// The extra holds a JSON object, not a plain URL. A malformed string is only logged,
		// leaving curl and the share fields null, while missing keys become empty strings through
		// optString.
		String json = mBundle.getString("url");

		try {
			JSONObject obj = new JSONObject(json);
			curl = obj.optString("url");
			wurl = obj.optString("wurl");
			ctitle = obj.optString("title");
			// The title arrives URL-encoded, e.g. "a%20b" becomes "a b", before it is used as
			// share text.
			ctitle= URLDecoder.decode(ctitle);
			pic = obj.optString("pic");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		//获取控件
        backPage=findViewById(R.id.back_page);
		bt_share=findViewById(R.id.share);
        mAppraise =findViewById(R.id.tv_appraise);

		// myListener needs backPage, bt_share and mAppraise already found; the back handler reads
		// webViewh only when clicked, after it is assigned below.
		myListener();


	    // Cookie setup runs before the first loadUrl; onActivityResult repeats it before
	    // reloading.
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
				// Links act as commands: "login:@" opens login, "replay:@" opens ReplyActivity,
				// "replytow:" opens the comment dialog, and any other URL loads inside this
				// WebView; returning true keeps every URL from being handled elsewhere.
				if (url != null && url.contains("login:@")){
					Intent intent = new Intent(NewsViewActivity.this, LoginActivity.class);
					startActivityForResult(intent, 1);

				} else if (url != null && url.contains("replay:@")){
					// Index 1 is the text after the marker, e.g. "x/replay:@abc" gives "abc",
					// passed on as ReplyActivity's "url" extra, which that activity parses as
					// JSON.
					String murl = url.split("replay:@")[1];
					Intent intent = new Intent(NewsViewActivity.this, ReplyActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putCharSequence("url",murl);
					intent.putExtras(mBundle);
					startActivityForResult(intent, 1);
				} else if(url != null && url.contains("replytow:")) {
                    if (mAppraiseDialog == null) {
                        initDialog();
                    }
                    // Splitting on '@' expects two ids after the marker, e.g. "replytow:@12@34"
                    // gives ssid "12" and rid "34".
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		
		// The WebView is destroyed as back is pressed, before the default key handling runs.
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			webViewh.destroy();
		}
    return super.onKeyDown(keyCode, event);
}

    @SuppressLint("SetJavaScriptEnabled")
	private void myListener(){

        // Commenting needs a uid stored in the "config" preferences; without it login opens with
        // request code 1, whose success reloads the page.
        mAppraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入
                SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
                String uid = sp.getString("uid" ,"");

                if(!TextUtils.isEmpty(uid)){
                    if (mAppraiseDialog == null) {
                        initDialog();
                    }
                    rid ="0";
                    ssid ="0";
                    showDialog("");

                } else {
                    //如果没有登人
                    Intent intent = new Intent(NewsViewActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                }

            }
        });


		backPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                webViewh.destroy();
				NewsViewActivity.this.finish();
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
	 * Fills the OnekeyShare panel from fields parsed in onCreate: ctitle serves as title, text and
	 * comment, wurl as title link, link and site link, and pic as the image.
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



    /**
     * callers in this class pass "", so the "回复：" line stays hidden; the content view is hidden
     * first and made visible by a Handler post 340 ms later.
     */
    private void showDialog(String personName) {
        mAppraiseView.setVisibility(View.INVISIBLE);
        mAppraiseDialog.show();
        Window window = mAppraiseDialog.getWindow();
        // Size, background and gravity are set after show(), once the window exists, stretching
        // the dialog to full width at the screen bottom.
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
     * Inflates the comment layout and builds the dialog around it; callers check mAppraiseDialog
     * for null, so the view and its publish listener are created only on first use.
     */
    private void initDialog() {
        mAppraiseView = View.inflate(NewsViewActivity.this, R.layout.dialog_appraise, null);
        mAppraisePerson = mAppraiseView.findViewById(R.id.tv_appraise_person_name);
        mETAppraise = mAppraiseView.findViewById(R.id.et_appraise);
        mPublisher = mAppraiseView.findViewById(R.id.tv_publish);
        mPublisher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != mAppraiseDialog) {
                    String content = mETAppraise.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        // Text and ids are escaped so quotes, backslashes or line breaks cannot
                        // end the JavaScript string, e.g. it's is sent as it\'s; the success toast
                        // shows once the call is issued, without waiting on replyAjax.
                        webViewh.loadUrl(String.format("javascript:replyAjax('%s','%s','%s')", escapeJs(content),escapeJs(ssid),escapeJs(rid)));
                        ToastUtil.showShortToast(NewsViewActivity.this, "评论成功！");
                        mAppraiseDialog.dismiss();
                    } else {
                        ToastUtil.showShortToast(NewsViewActivity.this, "您好像什么都没有告诉我哦！");
                    }
                }
            }
        });

        mAppraiseDialog = new AlertDialog.Builder(this)
                .setView(mAppraiseView).create();
    }

    //转义反斜杠、单引号和换行，避免破坏js字符串
    private static String escapeJs(String value) {
        // Null passes through, and String.format then writes the text "null" into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; done later, the backslashes added for quotes and line
        // breaks would be doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


}
