/*
 * Sends the typed user name and password to the backend login call. When the reply's sucess field
 * equals "sucess", it copies the user fields into the private "config" preferences, returns
 * RESULT_OK with a "result" extra and finishes. Any other reply, such as an HTTP error status or a
 * different sucess value, shows the wrong-credentials toast and keeps the screen open. Network or
 * parse failures show the connection toast instead.
 */
package com.fx5531.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fx5531.ffx.R;
import com.fx5531.http.PaHttpClient;
import com.fx5531.http.bean.RsJsonPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.ToastUtil;

/**
 * 登录：用户名和密码交给后台验证，成功后把用户信息存入 "config" 并返回 RESULT_OK。
 */
public class LoginActivity extends AppCompatActivity {
    private ImageView backPage;
    private EditText etUserName;
    private EditText etPassword;
    private Button btLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        backPage = findViewById(R.id.back_page);
        etUserName = findViewById(R.id.login_name);
        etPassword = findViewById(R.id.login_password);
        btLogin = findViewById(R.id.login_btn);

        myListener();
    }

    /**
     * Called from onCreate after the views are looked up, because both listeners use those fields.
     */
    private void myListener() {
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are sent exactly as typed, with no trimming and no check for empty
                // fields.
                String userName = etUserName.getText().toString();
                String password = etPassword.getText().toString();
                // enqueue runs the request off the main thread, and on Android Retrofit delivers
                // onResponse and onFailure on the main thread, so the callbacks may show toasts
                // and finish the activity.
                PaHttpClient.getJarvisService().login(userName, password).enqueue(new Callback<RsJsonPojo>() {
                    @Override
                    public void onResponse(Call<RsJsonPojo> call, Response<RsJsonPojo> response) {
                        // body() is null for a non-2xx status such as 500, so that case falls into
                        // the else branch.
                        RsJsonPojo rsJson = response.body();
                        if (rsJson != null && "sucess".equals(rsJson.getSucess())) {
                            SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
                            editor.putString("uid", rsJson.getUid());
                            editor.putString("userName", rsJson.getUserName());
                            editor.putString("cupw", rsJson.getCupw());
                            editor.putString("ran", rsJson.getRan());
                            editor.putString("pic", rsJson.getPic());
                            editor.putString("sex", rsJson.getSex());
                            editor.putString("time", rsJson.getTime());
                            // commit writes synchronously before finish, so the screen that
                            // receives the result can already read the new uid.
                            editor.commit();
                            Intent intent = new Intent();
                            intent.putExtra("result", "refreshData");
                            // The starting screen gets RESULT_OK only on this path; leaving
                            // through backPage leaves the default RESULT_CANCELED.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showShortToast(LoginActivity.this, "用户名或密码错误");
                        }
                    }

                    @Override
                    public void onFailure(Call<RsJsonPojo> call, Throwable t) {
                        // Network errors and replies Gson cannot parse end up here, while HTTP
                        // error statuses go to onResponse.
                        ToastUtil.showShortToast(LoginActivity.this, "网络连接失败");
                    }
                });
            }
        });
    }
}
