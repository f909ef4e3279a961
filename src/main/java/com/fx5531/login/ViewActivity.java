/*
 * Shows a web page in a WebView, turns links that carry special markers into launches of other
 * screens, and answers the page's file-picker requests with an image from a gallery picker. The
 * address and title come from the "curl" and "ctitle" extras, or, when "curl" is absent, from a
 * JSON string passed under "url". The file-chooser callbacks are kept in two fields until
 * onActivityResult receives request code 188, the code goToPhotos passes to the picker. The
 * "about:@" link refreshes the stored user name and picture from a web service and returns a
 * "refreshData" result.
 */
package com.fx5531.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fx5531.ffx.NewsViewActivity;
import com.fx5531.ffx.R;
import com.fx5531.ffx.ReplyActivity;
import com.fx5531.ffx.ShipViewActivity;
import com.fx5531.http.PaHttpClient;
import com.fx5531.http.bean.RsJsonPojo;
import com.fx5531.utils.GetCookie;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewActivity extends AppCompatActivity {
    private ImageView backPage;
    /**
     * Address loaded into the WebView, taken from the extras in onCreate.
     */
    private String curl;
    private String ctitle;
    private LocationManager lm;
    private WebView webViewh;
    /**
     * Callback from onShowFileChooser; it expects an array of Uris and is cleared once answered.
     */
    private ValueCallback<Uri[]> mValueCallback;
    /**
     * Callback from the openFileChooser variants; it expects a single Uri and is cleared once
     * answered.
     */
    private ValueCallback mUploadMessage;

    /**
     * Only request code 188 from the gallery picker is handled. When the pick succeeds, each path
     * becomes a file Uri; a pending mUploadMessage gets the first Uri, otherwise mValueCallback
     * gets the whole array.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                List<String> attachmentIdList = new ArrayList<>();
                for (LocalMedia media : selectList) {
                    Log.i("图片-----》", media.getPath());
                    attachmentIdList.add(media.getPath());
                }
                try {
                    // Example: picking one image at /sdcard/a.jpg gives a one-element array
                    // holding its file Uri.
                    Uri[] uris = new Uri[attachmentIdList.size()];
                    int m = 0;
                    for (String path : attachmentIdList) {
                        uris[m] = Uri.fromFile(new File(path));
                        m++;
                    }
                    // mUploadMessage is checked first, so if both callbacks are pending only it is
                    // answered here.
                    if (null != mUploadMessage) {
                        mUploadMessage.onReceiveValue(uris[0]);
                        mUploadMessage = null;
                    } else if (null != mValueCallback && null != uris) {
                        mValueCallback.onReceiveValue(uris);
                        mValueCallback = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        //未选到图片时也要回调，网页的文件选择才能再次使用
        if (requestCode == 188) {
            // Callbacks answered above are already null, so this only reaches one still pending,
            // for example after the user cancels the picker, which gives a result other than
            // RESULT_OK.
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (null != mValueCallback) {
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //设置cookie
        GetCookie.setCookie(ViewActivity.this);
        backPage = findViewById(R.id.back_page);
        myListener();
        // "curl" and "ctitle" are read first; only when "curl" is missing is the "url" extra
        // parsed as JSON.
        Bundle extras = getIntent().getExtras();//读取传递过来的数据
        curl = extras.getString("curl");
        ctitle = extras.getString("ctitle");
        if (curl == null) {
            String url = extras.getString("url");
            JSONObject json;
            try {
                // The title is URL-decoded, so "a%20b" becomes "a b". If parsing fails, curl and
                // ctitle stay null.
                json = new JSONObject(url);
                curl = json.optString("url");
                ctitle = json.optString("title");
                ctitle = URLDecoder.decode(ctitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TextView titleView = findViewById(R.id.newsText);
        titleView.setText(ctitle);
        webViewh = findViewById(R.id.webviewh);
        // 支持javascript
        webViewh.getSettings().setJavaScriptEnabled(true);
        // 加载需要显示的网页
        webViewh.loadUrl(curl);
        webViewh.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //将图片调整到适合webview的大小
        webViewh.getSettings().setLoadWithOverviewMode(true);
        //支持缩放
        webViewh.getSettings().setSupportZoom(true);
        webViewh.getSettings().setUseWideViewPort(true);
        webViewh.getSettings().setBuiltInZoomControls(true);
        webViewh.getSettings().setDefaultTextEncodingName("utf-8");
        webViewh.setWebViewClient(new WebViewClient() {
            @Override
            // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Markers are tested in this order: ship:@, ios:@, shipadd:@, com:@, replay:@,
                // about:@. ct is the text after the first marker, up to any second one, so
                // "x/ship:@abc" gives "abc"; it is passed on under the "url" extra.
                if (url != null && url.contains("ship:@")) {
                    String ct = url.split("ship:@")[1];
                    Intent intent = new Intent(ViewActivity.this, ShipViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",
                            ct);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (url != null && url.contains("ios:@")) {
                    String ct = url.split("ios:@")[1];
                    // The link "ios:@ship" closes this screen instead of opening a page.
                    if ("ship".equals(ct)) {
                        finish();
                    } else {
                        Intent intent = new Intent(ViewActivity.this, NewsViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("url",
                                ct);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                } else if (url != null && url.contains("shipadd:@")) {
                    String ct = url.split("shipadd:@")[1];
                    // Opens another instance of this screen; it gets ct under "url" and no "curl",
                    // so its onCreate parses ct as JSON.
                    Intent intent = new Intent(ViewActivity.this, ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",
                            ct);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (url != null && url.contains("com:@")) {
                    String ct = url.split("com:@")[1];
                    Intent intent = new Intent(ViewActivity.this, ShipViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",
                            ct);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (url != null && url.contains("replay:@")) {
                    String ct = url.split("replay:@")[1];
                    Intent intent = new Intent(ViewActivity.this, ReplyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("url",
                            ct);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (url != null && url.contains("about:@")) {
                    // Looks up the user by the stored uid. Only a body whose status equals
                    // "sucess" saves userName and pic, returns "refreshData" and closes the
                    // screen; any other reply or a network failure leaves the page open.
                    String uid = getSharedPreferences("config",
                            MODE_PRIVATE).getString("uid", "");
                    PaHttpClient.getJarvisService().getClassUser(uid).enqueue(new Callback<RsJsonPojo>() {
                        @Override
                        public void onResponse(Call<RsJsonPojo> call, Response<RsJsonPojo> response) {
                            RsJsonPojo rsJson = response.body();
                            if (rsJson != null && "sucess".equals(rsJson.getSucess())) {
                                SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
                                editor.putString("userName", rsJson.getUserName());
                                editor.putString("pic", rsJson.getPic());
                                editor.commit();
                                Intent intent =new Intent();
                                intent.putExtra("result", "refreshData");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<RsJsonPojo> call, Throwable t) {
                        }
                    });
                } else {
                    // Every other URL is loaded in this same WebView; because each branch returns
                    // true, the WebView never handles a navigation by itself.
                    view.loadUrl(url);
                }
                return true;
            }

        });
        webViewh.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true takes over the request, so the stored callback has to be answered
                // later in onActivityResult.
                mValueCallback = filePathCallback;
                goToPhotos();
                return true;
            }

            // These three overloads have no @Override; each one stores the single-value callback.
            // The two longer ones ignore the accept type and capture values.
            public void openFileChooser(ValueCallback valueCallback) {
                mUploadMessage = valueCallback;
                goToPhotos();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                openFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
                openFileChooser(valueCallback);
            }
        });
    }

    private void goToPhotos() {
        // Asks for storage write permission. When it is granted, the picker's cache directory is
        // emptied; when it is refused, a toast is shown.
        RxPermissions rxPermissions = new RxPermissions(ViewActivity.this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    PictureFileUtils.deleteCacheDirFile(ViewActivity.this);
                } else {
                    Toast.makeText(ViewActivity.this, getString(R.string.picture_jurisdiction),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // The gallery opens in the same call, without waiting for the permission answer. It allows
        // one image and reports back with request code 188, the code onActivityResult handles.
        PictureSelector.create(ViewActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .forResult(188);
    }

    private void myListener() {
        // The back image simply closes the screen and sets no result.
        backPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
