/*
 * A password-reset screen: the user enters a phone number, asks the server for a verification
 * code, then submits that code with a new password typed twice. onClick copies the input fields
 * into the string fields, checks them, and then calls sendcode or findpass, which post those
 * values together with the stored token. When sendcode succeeds, a TimeRun worker thread starts a
 * countdown and the code link stops taking clicks. The thread sends a message to a Handler about
 * once a second, and the Handler shows the seconds left on the main thread. The shared time field
 * links the two.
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

public class ForGetPassActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout back;

	/**
	 * These are filled from the input fields in onClick just before sendcode or findpass runs, and
	 * both request methods read them from here, so each request sends the values from the latest
	 * click.
	 */
	private String phoneStr;
	private String passwordStr;
	private String passwordStr2;
	private String yanzhengStr;

	private EditText phone_et;
	private EditText yanzheng_et;
	private EditText password_et2;
	private EditText password_et;
	private Button uppassword_bt;
	private TextView getpassword;

	private SharedPreferences sp;
	private HttpUtils httpUtils;
	/**
	 * Read once in onCreate, and empty if nothing was saved under "token". Each request sends it
	 * after passing it through DesUtil.encryptDES with a fixed key and URL-encoding the result.
	 */
	private String token;
	/**
	 * Seconds left on the countdown. The Handler on the main thread writes it and the TimeRun
	 * thread reads it, hence volatile. It is set back to 60 when a countdown ends, so the next
	 * code request counts down from 60 again.
	 */
	private volatile int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_get_pass);
		YPZPApplication.getInstance().addActivity(this);
		sp = this.getSharedPreferences("YPZP", this.MODE_PRIVATE);
		token = sp.getString("token", "");
		httpUtils = new HttpUtils();
		initView();
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		getpassword = (TextView) findViewById(R.id.getpassword);
		getpassword.setOnClickListener(this);

		uppassword_bt = (Button) findViewById(R.id.uppassword_bt);
		uppassword_bt.setOnClickListener(this);

		phone_et = (EditText) findViewById(R.id.phone_et);
		yanzheng_et = (EditText) findViewById(R.id.yanzheng_et);
		password_et = (EditText) findViewById(R.id.password_et);
		password_et2 = (EditText) findViewById(R.id.password_et2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getpassword:
			phoneStr = phone_et.getText().toString().trim();
			if (phoneStr == null || "".equals(phoneStr)) {
				phone_et.requestFocus();
				phone_et
						.setError(Html
								.fromHtml("<font color=\"#4A5E78\">手机号不能为空</font>"));
			} else {
				sendcode();
			}
			break;
		case R.id.uppassword_bt:
			phoneStr = phone_et.getText().toString().trim();
			yanzhengStr = yanzheng_et.getText().toString().trim();
			passwordStr = password_et.getText().toString().trim();
			passwordStr2 = password_et2.getText().toString().trim();
			// Only the first failing check is reported, and the mismatch check runs first. If both
			// passwords are empty they count as equal, so the user sees the empty-confirmation
			// error instead of the mismatch toast.
			if (passwordStr.equals(passwordStr2) == false) {
				Toast.makeText(ForGetPassActivity.this, "两次密码不一致",
						Toast.LENGTH_LONG).show();
			} else if (passwordStr2 == null || "".equals(passwordStr2)) {
				password_et2.requestFocus();
				password_et2.setError(Html
						.fromHtml("<font color=\"#4A5E78\">确认密码不能为空</font>"));
			} else if (passwordStr == null || "".equals(passwordStr)) {
				password_et.requestFocus();
				password_et.setError(Html
						.fromHtml("<font color=\"#4A5E78\">密码不能为空</font>"));
			} else if (yanzhengStr == null || "".equals(yanzhengStr)) {
				yanzheng_et.requestFocus();
				yanzheng_et.setError(Html
						.fromHtml("<font color=\"#4A5E78\">验证码不能为空</font>"));
			} else if (phoneStr == null || "".equals(phoneStr)) {
				phone_et.requestFocus();
				phone_et
						.setError(Html
								.fromHtml("<font color=\"#4A5E78\">手机号不能为空</font>"));
			} else {
				findpass();
			}
			break;
		default:
			break;
		}
	}

	private void findpass() {
		RequestParams params = new RequestParams();
		String url = "https://api.example/App/Index/findpass";

		params.addBodyParameter("user", phoneStr);
		params.addBodyParameter("pass", passwordStr);
		params.addBodyParameter("pass1", passwordStr2);
		params.addBodyParameter("verifycode", yanzhengStr);
		params.addBodyParameter("token", URLEncoder
				.encode(DesUtil.encryptDES(token, "DES_KEY_PLACEHOLDER")));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ForGetPassActivity.this, "您当前的网络不稳定",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String item = responseInfo.result;
						Log.i("String", item);
						try {
							JSONObject jsonobject = new JSONObject(item);
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");

							Toast.makeText(ForGetPassActivity.this, msg,
									Toast.LENGTH_LONG).show();
							// The server's msg is toasted whatever the status. Only status 1 opens
							// LoginChooseActivity, and this activity is not finished, so it stays
							// on the back stack.
							if (status == 1) {
								Intent intent = new Intent(
										ForGetPassActivity.this,
										LoginChooseActivity.class);
								startActivity(intent);
							}

						} catch (JSONException e) {
							// If the body is not JSON with an int "status" and a string "msg", the
							// user sees nothing and only the stack trace is printed.
							e.printStackTrace();
						}
					}
				});
	}

	private void sendcode() {
		RequestParams params = new RequestParams();
		String url = "https://api.example/App/Index/sendcode";

		params.addBodyParameter("mobile", phoneStr);
		params.addBodyParameter("token", URLEncoder
				.encode(DesUtil.encryptDES(token, "DES_KEY_PLACEHOLDER")));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa", arg1 + arg0.getExceptionCode() + "");
						Toast.makeText(ForGetPassActivity.this, "您当前的网络不稳定",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String item = responseInfo.result;
						Log.i("String", item);
						try {
							JSONObject jsonobject = new JSONObject(item);
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");
							Toast.makeText(ForGetPassActivity.this, msg,
									Toast.LENGTH_LONG).show();
							if (status == 1) {
								// The link's listener is removed so no second code can be
								// requested during the countdown. TimeRun puts this activity back
								// as the listener when the countdown ends.
								new Thread(new TimeRun()).start();
								getpassword.setOnClickListener(null);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	//倒计时
	private class TimeRun implements Runnable {

		@Override
		public void run() {

			while (true) {
				// With time at 60, the first 60 messages bring it down to 0. On the next pass over
				// is true, the last message makes the Handler restore the link text and reset time
				// to 60, and the loop ends. Reading time before sending keeps that reset from
				// hiding the 0.
				boolean over = time == 0; // 在handler把time重置为60之前读取
				mHandler.sendEmptyMessage(0);// 每隔一秒给handle发送一个信息，用于更新UI.
				if (over)// 如果到时间了，
				{
					getpassword.setOnClickListener(ForGetPassActivity.this);
					break;
				} else {
					try {
						Thread.sleep(1000);// 否则过1秒再发
					} catch (InterruptedException e) {
					}
				}
			}
		}

		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {// 接受到消息后，更新剩余时间
				if (time == 0) {
					getpassword.setText("获取验证码");
					time = 60;
				} else {
					// The pre-decrement means the first message turns 60 into 59 and shows "59秒",
					// so the visible count runs 59 down to 0.
					getpassword.setText(String.valueOf(--time) + "秒");
				}
			}
		};
	}
}
