/*
 * Signs a user in. A click on the login button checks that both fields are filled, then posts the
 * username, the password and the saved token to the server's login endpoint; the JSON reply
 * decides what happens next. Status 1 or 2 saves the login state, phone and login time to the
 * "YPZP" preferences and opens MainCenterActivity. Status 4 saves the state and phone and opens
 * ActivateChooseActivity. Any other status only shows the server's message. onCreate must load the
 * token and create httpUtils before login() runs, because login() reads both.
 */
package com.example.ypzp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.utils.DesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText name_et, password_et;
    private RelativeLayout backlayout;
    private RelativeLayout reglayout;
    private String nameStr, passStr;
    private Button uplogin_bt;
    private HttpUtils httpUtils;
    private SharedPreferences sp;
    private LinearLayout forgetpassword;
    private LinearLayout jihuo;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        YPZPApplication.getInstance().addActivity(LoginActivity.this);
        initView();
        sp = getSharedPreferences("YPZP", Context.MODE_PRIVATE);
        // The token defaults to an empty string when none is saved; it is still encrypted and sent
        // in that case.
        token = sp.getString("token", "");
        httpUtils = new HttpUtils();
    }

    private void initView() {
        backlayout = (RelativeLayout) findViewById(R.id.back);
        backlayout.setOnClickListener(this);
        reglayout = (RelativeLayout) findViewById(R.id.reg);
        reglayout.setOnClickListener(this);
        forgetpassword = (LinearLayout) findViewById(R.id.forgetpassword);
        forgetpassword.setOnClickListener(this);
        uplogin_bt = (Button) findViewById(R.id.uplogin_bt);
        uplogin_bt.setOnClickListener(this);

        name_et = (EditText) findViewById(R.id.name_et);
        password_et = (EditText) findViewById(R.id.password_et);

        jihuo = (LinearLayout) findViewById(R.id.jihuo);
        jihuo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.reg:
            intent = new Intent(LoginActivity.this, RegChooseActivity.class);
            startActivity(intent);
            break;
        case R.id.forgetpassword:
            intent = new Intent(LoginActivity.this, ForGetPassActivity.class);
            startActivity(intent);
            break;
        case R.id.jihuo:
            Intent intentjihuo = new Intent(LoginActivity.this, PhoneActivity.class);
            startActivity(intentjihuo);
            break;
        case R.id.uplogin_bt:
            // Trimming means input made only of spaces counts as empty and is rejected below.
            nameStr = name_et.getText().toString().trim();
            passStr = password_et.getText().toString().trim();

            // The username is checked first, so only one field shows an error at a time, and focus
            // moves to the field that failed.
            if (null == nameStr || "".equals(nameStr)) {
                name_et.requestFocus();
                name_et.setError(Html.fromHtml("<font color=\"#4A5E78\">" + "用户名不能为空" + "</font>"));
            } else if (null == passStr || "".equals(passStr)) {
                password_et.requestFocus();
                password_et.setError(Html.fromHtml("<font color=\"#4A5E78\">" + "密码不能为空" + "</font>"));
            } else {
                login();
            }
            break;
        default:
            break;
        }
    }

    private void login() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user", nameStr);
        params.addBodyParameter("pass", passStr);
        // The token is DES-encrypted with a fixed key string and then URL-encoded before it goes
        // into the body, so the server receives the encoded ciphertext, not the raw token.
        params.addBodyParameter("token", URLEncoder.encode(DesUtil.encryptDES(token, "DES_KEY_PLACEHOLDER")));

        Log.i("1111", "https://api.example/App/Index/login");
        // The request is asynchronous. login() returns at once, and the outcome arrives only
        // through one of the two callbacks below.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/App/Index/login", params, new RequestCallBack<String>() {

            // 设置失败执行的方法
            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(HttpException exception, String message) {
                // A failure shows a generic network toast and nothing else; the user has to tap
                // login again to retry.
                Log.i("aaaaaaa", message + exception.getExceptionCode() + "");
                Toast.makeText(LoginActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
            }

            // 设置成功执行的方法
            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonString = responseInfo.result;

                Log.i("String", jsonString);
                JSONObject jsonobject;
                try {
                    // The reply must be a JSON object with an int "status" and a string "msg". If
                    // either is missing, a JSONException skips all navigation.
                    jsonobject = new JSONObject(jsonString);
                    int status = jsonobject.getInt("status");
                    String msg = jsonobject.getString("msg");
                    // The server's message is shown for every parsed status, including ones that
                    // lead nowhere.
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                    if (status == 1 || status == 2) {
                        // "logintime" is read before anything is written, so a status 1 or 2 reply
                        // without it saves nothing and stays on this screen.
                        String timeData = jsonobject.getString("logintime");
                        sp = getSharedPreferences("YPZP", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("login", status);
                        editor.putString("phone", nameStr);
                        editor.putString("logintime", timeData);
                        // commit() writes synchronously, so the saved values are in place before
                        // MainCenterActivity starts and reads them.
                        editor.commit();

                        Intent logintent = new Intent(LoginActivity.this, MainCenterActivity.class);
                        startActivity(logintent);
                        finish();
                    }
                    // This branch saves no "logintime", so any value from an earlier login stays
                    // in the preferences.
                    if (status == 4) {
                        sp = getSharedPreferences("YPZP", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("login", status);
                        editor.putString("phone", nameStr);
                        editor.commit();
                        Intent logintent = new Intent(LoginActivity.this, ActivateChooseActivity.class);
                        startActivity(logintent);
                        finish();
                    }

                } catch (JSONException e) {
                    // A parse error is only printed; the user may still have seen the message
                    // toast but is not moved on.
                    e.printStackTrace();
                }

            }
        });
    }

}
