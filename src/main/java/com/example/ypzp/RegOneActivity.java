/*
 * Registers a user by phone number in two steps. First, sendcode posts the number, and on status 1
 * it starts a 60-second TimeRun countdown on the "get code" label and detaches that label's click
 * listener. The countdown thread and its handler share the volatile time field: the handler
 * decrements it and updates the label, and the thread stops and restores the listener once it
 * reads 0. Second, register posts the form, and on status 1 it saves the phone and opens
 * GoActivateActivity.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class RegOneActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backlayout;
	private Button upregBt;
	private TextView getpassword;
	private EditText phone_et, yanzheng_et, password_et, password_et2;
	/**
	 * Countdown seconds. The handler writes it on its looper thread while TimeRun reads it on the
	 * countdown thread; it is back at 60 after each full countdown.
	 */
	private volatile int time = 60;
	private String phoneStr, yanzhengStr, passwordStr, passwordStr2;
	private SharedPreferences sp;
	private String token;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_one);
		YPZPApplication.getInstance().addActivity(this);
		sp = getSharedPreferences("YPZP", MODE_PRIVATE);
		token = sp.getString("token", "");
		httpUtils = new HttpUtils();
		initView();

	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.back);
		backlayout.setOnClickListener(this);
		upregBt = (Button) findViewById(R.id.upreg_bt);
		upregBt.setOnClickListener(this);
		phone_et = (EditText) findViewById(R.id.phone_et);
		yanzheng_et = (EditText) findViewById(R.id.yanzheng_et);
		password_et = (EditText) findViewById(R.id.password_et);
		password_et2 = (EditText) findViewById(R.id.password_et2);
		getpassword = (TextView) findViewById(R.id.getpassword);
		getpassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getpassword:
			phoneStr = phone_et.getText().toString().trim();
			if (phoneStr != null && !"".equals(phoneStr)) {
				// 发送验证码
				sendcode();
			} else {
				phone_et.requestFocus();
				phone_et.setError(Html.fromHtml("<font color=\"#4A5E78\">手机号不能为空</font>"));
			}

			break;
		case R.id.upreg_bt:
			// All four fields are trimmed, so leading or trailing spaces in a password are dropped
			// before the comparison and before sending.
			phoneStr = phone_et.getText().toString().trim();
			yanzhengStr = yanzheng_et.getText().toString().trim();
			passwordStr = password_et.getText().toString().trim();
			passwordStr2 = password_et2.getText().toString().trim();
			// Mismatch is checked first; matching passwords then go through the empty checks in
			// this order: confirm, password, code, phone. Example: an all-empty form passes the
			// equality test and gets its error on password_et2.
			if (!passwordStr.equals(passwordStr2)) {
				Toast.makeText(RegOneActivity.this, "两次密码不一致", Toast.LENGTH_LONG).show();
			} else {
				if (passwordStr2 != null && !"".equals(passwordStr2)) {
					if (passwordStr != null && !"".equals(passwordStr)) {
						if (yanzhengStr != null && !"".equals(yanzhengStr)) {
							if (phoneStr != null && !"".equals(phoneStr)) {
								register();
							} else {
								phone_et.requestFocus();
								phone_et.setError(Html.fromHtml("<font color=\"#4A5E78\">手机号不能为空</font>"));

							}
						} else {
							yanzheng_et.requestFocus();
							yanzheng_et.setError(Html.fromHtml("<font color=\"#4A5E78\">验证码不能为空</font>"));
						}
					} else {
						password_et.requestFocus();
						password_et.setError(Html.fromHtml("<font color=\"#4A5E78\">密码不能为空</font>"));
					}
				} else {
					password_et2.requestFocus();
					password_et2.setError(Html.fromHtml("<font color=\"#4A5E78\">确认密码不能为空</font>"));
				}
			}
			break;

		default:
			break;
		}

	}

	private class TimeRun implements Runnable {
		/**
		 * Bound to the looper of the thread that constructs TimeRun, the one running sendcode's
		 * success callback, so label updates happen there and not on the countdown thread.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (time == 0) {
					getpassword.setText("获取验证码");
					time = 60;
				} else {
					// Pre-decrement: the first message after a fresh start turns 60 into 59 and
					// shows "59秒"; sixty messages later the label reads "0秒".
					getpassword.setText((--time) + "秒");
				}
			}
		};

		@Override
		public void run() {
			// Posts one message about every second. After the handler has counted time down to 0,
			// the next pass reads over = true, sends one last message (which resets the label and
			// time to 60), and exits.
			while (true) {
				boolean over = time == 0; // 在handler把time重置为60之前读取
				// 发送消息
				mHandler.sendEmptyMessage(0);
				if (over) {

					// 重置点击事件
					getpassword.setOnClickListener(RegOneActivity.this);
					break;
				}
				// 线程睡眠1s
				try {
					// An interrupt is swallowed and the loop simply continues its countdown.
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
			}

		}
	}

	/**
	 * 注册
	 */
	private void register() {
		RequestParams params = new RequestParams();
		// referees is always sent empty and level always "1"; the verification code typed by the
		// user goes in verifycode.
		params.addBodyParameter("referees", "");
		params.addBodyParameter("user", phoneStr);
		Log.i("1111", String.valueOf(phoneStr));
		params.addBodyParameter("pass", passwordStr);
		params.addBodyParameter("level", "1");
		params.addBodyParameter("verifycode", yanzhengStr);
		params.addBodyParameter("token", URLEncoder.encode(DesUtil.encryptDES(token, "YOUR_DES_KEY")));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/App/Index/register", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(RegOneActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("String", result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					int status = jsonobject.getInt("status");
					String msg = jsonobject.getString("msg");
					// The server's msg is shown whatever the status. getString throws when msg is
					// absent, which skips both the toast and the success branch.
					Toast.makeText(RegOneActivity.this, msg, Toast.LENGTH_LONG).show();
					if (status == 1) {
						SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// Uses the same "phone" key that PhoneActivity writes, committed before
						// GoActivateActivity starts.
						editor.putString("phone", phoneStr);
						editor.commit();
						Intent intent = new Intent(RegOneActivity.this, GoActivateActivity.class);
						RegOneActivity.this.startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发送验证码
	 */
	private void sendcode() {
		// Only the mobile number and the encrypted token are posted; the countdown starts only
		// after the server answers with status 1.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phoneStr);
		params.addBodyParameter("token", URLEncoder.encode(DesUtil.encryptDES(token, "YOUR_DES_KEY")));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/App/Index/sendcode", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("aaaaaaa", arg1 + arg0.getExceptionCode());
				Toast.makeText(RegOneActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("String1111", result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					int status = jsonobject.getInt("status");
					String msg = jsonobject.getString("msg");
					Toast.makeText(RegOneActivity.this, msg, Toast.LENGTH_LONG).show();
					if (status == 1) {
						// The countdown thread only restores the listener after about 60 seconds,
						// so removing it right after the start still takes effect first.
						new Thread(new TimeRun()).start();
						getpassword.setOnClickListener(null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
