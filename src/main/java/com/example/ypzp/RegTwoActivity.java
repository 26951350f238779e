/*
 * Runs the second sign-up step: it collects a referrer phone, the user's phone, an SMS code and a
 * password entered twice, then requests the code and submits the registration by HTTP POST.
 * onClick handles the three controls: the code button calls sendcode, and the register button
 * checks every field before calling register. Both requests send the stored token, passed through
 * DesUtil.encryptDES and URL-encoded, together with the form fields. A successful code request
 * starts a TimeRun worker that counts the shared volatile time field from 60 down to 0 through a
 * Handler, and the code button ignores clicks until that countdown ends.
 */
package com.example.ypzp;

import android.app.Activity;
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

public class RegTwoActivity extends BaseActivity implements View.OnClickListener {

	private Button upregBt;// 注册按钮
	private RelativeLayout back;// 返回
	private String peoplephoneStr;// 推荐人手机字符串
	private String phoneStr;// 手机号字符串
	private String yanzhengStr;// 验证码字符串
	private String passwordStr;// 密码字符串
	private String passwordStr2;// 第二次密码字符串

	/**
	 * Read once in onCreate from the YPZP preferences, so it is an empty string if no token was
	 * ever saved; both requests send it in its transformed form.
	 */
	private String token;// 验证字符串
	private EditText people_phone_et;// 推荐人手机
	private EditText phone_et;// 手机号
	private EditText yanzheng_et;// 验证码
	private EditText password_et2;// 确认密码
	private EditText password_et;// 密码
	private TextView getpassword;// 获取验证码
	private HttpUtils httpUtils;
	private SharedPreferences sp;
	/**
	 * Shared between the TimeRun worker thread, which reads it, and the Handler on the UI thread,
	 * which decrements and resets it, so writes on one side are visible to the other; 60 is both
	 * the start value and the value restored after each countdown.
	 */
	private volatile int time = 60; // 定义秒数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_two);
		YPZPApplication.getInstance().addActivity(this);			//存值放到Activity集合里

		sp = this.getSharedPreferences("YPZP", Activity.MODE_PRIVATE);
		// Taken here rather than per request, so a token saved after this screen opened is not
		// picked up until the activity is recreated.
		token = sp.getString("token", "");
		httpUtils = new HttpUtils();
		// 调用initView()
		initView();
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		upregBt = (Button) findViewById(R.id.upreg_bt);
		upregBt.setOnClickListener(this);
		people_phone_et = (EditText) findViewById(R.id.people_phone_et);// 推荐人手机
		phone_et = (EditText) findViewById(R.id.phone_et);// 手机号
		yanzheng_et = (EditText) findViewById(R.id.yanzheng_et);// 验证码
		password_et = (EditText) findViewById(R.id.password_et);// 密码
		password_et2 = (EditText) findViewById(R.id.password_et2);// 确认密码
		getpassword = (TextView) findViewById(R.id.getpassword);// 获取验证码
		getpassword.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getpassword:
			// Trimming means a phone field holding only spaces counts as empty and gets the inline
			// error instead of a request.
			phoneStr = phone_et.getText().toString().trim();

			if (phoneStr != null && !"".equals(phoneStr)) {
				sendcode();
			} else {
				phone_et.requestFocus();
				// 设置错误消息提示
				phone_et.setError(Html
						.fromHtml("<font color=\"#4A5E78\">手机号不能为空</font>"));
			}
			break;
		case R.id.upreg_bt:

			peoplephoneStr = people_phone_et.getText().toString().trim();
			phoneStr = phone_et.getText().toString().trim();
			yanzhengStr = yanzheng_et.getText().toString().trim();
			passwordStr = password_et.getText().toString().trim();
			passwordStr2 = password_et2.getText().toString().trim();
			// The checks run in a fixed order and only the first failure is shown: mismatched
			// passwords, then empty confirmation, empty password, empty code, empty phone and
			// empty referrer. For example, two empty password fields are equal, so they pass the
			// mismatch test and stop at the empty-confirmation error.
			if (!passwordStr.equals(passwordStr2)) {
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
			} else if (passwordStr2 == null || "".equals(passwordStr2)) {
				password_et2.requestFocus();
				// 设置错误消息提示
				password_et2.setError(Html
						.fromHtml("<font color=\"#4A5E78\">确认密码不能为空</font>"));
			} else if (passwordStr == null || "".equals(passwordStr)) {
				password_et.requestFocus();
				// 设置错误消息提示
				password_et.setError(Html
						.fromHtml("<font color=\"#4A5E78\">密码不能为空</font>"));
			} else if (yanzhengStr == null || "".equals(yanzhengStr)) {
				yanzheng_et.requestFocus();
				// 设置错误消息提示
				yanzheng_et.setError(Html
						.fromHtml("<font color=\"#4A5E78\">验证码不能为空</font>"));
			} else if (phoneStr == null || "".equals(phoneStr)) {
				phone_et.requestFocus();
				// 设置错误消息提示
				phone_et.setError(Html
						.fromHtml("<font color=\"#4A5E78\">手机号不能为空</font>"));
			} else if (peoplephoneStr == null || "".equals(peoplephoneStr)) {
				people_phone_et.requestFocus();
				// 设置错误消息提示
				people_phone_et.setError(Html
						.fromHtml("<font color=\"#4A5E78\">推荐人不能为空</font>"));
			} else {
				register();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendcode() {
		RequestParams params = new RequestParams();// 创建对象
		params.addBodyParameter("mobile", phoneStr);
		// The token is passed through DesUtil.encryptDES with a fixed key string and then
		// URL-encoded before it is sent as the token body parameter; register and ShopWordActivity
		// build it the same way.
		String strurl = DesUtil.encryptDES(token, "YOUR_KEY");
		String tokenurl = URLEncoder.encode(strurl);// URL编码
		params.addBodyParameter("token", tokenurl);
		// 开始请求网络
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://shop.example/App/Index/sendcode", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaaaaaa", msg + error.getExceptionCode() + "");
						Toast.makeText(RegTwoActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String1111", jsonString);

						try {
							JSONObject jsonobject = new JSONObject(jsonString);
							// A response without numeric status or string msg throws
							// JSONException, which is only printed here, so the user sees no
							// message and no countdown starts.
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");
							Toast.makeText(RegTwoActivity.this, msg, Toast.LENGTH_LONG).show();
							// Only status 1 starts the countdown; detaching the click listener
							// stops repeat code requests until TimeRun puts this activity back as
							// the listener.
							if (status == 1) {
								new Thread(new TimeRun()).start();
								getpassword.setOnClickListener(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

	}

	/**
	 * 注册
	 */
	private void register() {
		RequestParams params = new RequestParams();// 创建对象
		// 给请求添加参数
		params.addBodyParameter("referees", peoplephoneStr);
		params.addBodyParameter("user", phoneStr);
		params.addBodyParameter("pass", passwordStr);
		// Every registration from this screen is sent with the fixed level value "2".
		params.addBodyParameter("level", "2");
		params.addBodyParameter("verifycode", yanzhengStr);
		String strurl = DesUtil.encryptDES(token, "YOUR_KEY");
		String tokenurl = URLEncoder.encode(strurl);// URL编码
		params.addBodyParameter("token", tokenurl);
		// 开始请求网络
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://shop.example/App/Index/register", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(RegTwoActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG)
								.show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						try {
							JSONObject jsonobject = new JSONObject(jsonString);
							// 获取数据中的status
							int status = jsonobject.getInt("status");
							// 获取数据中的msg
							String msg = jsonobject.getString("msg");

							// 弹出服务器返回的消息
							Toast.makeText(RegTwoActivity.this, msg, Toast.LENGTH_LONG).show();
							// On status 1 the login chooser is opened, but this activity is not
							// finished, so it stays on the back stack beneath it.
							if (status == 1) {
								Intent intent = new Intent(RegTwoActivity.this,LoginChooseActivity.class);
								startActivity(intent);
								

							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegTwoActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG)
									.show();
						}

					}

				});
	}

	/**
	 * Each instance drives one 60-second countdown on its own thread; it is started from the
	 * sendcode success callback.
	 */
	private class TimeRun implements Runnable {

		/**
		 * A Handler built with no Looper binds to the thread that constructs TimeRun, so
		 * handleMessage runs there and not on the worker thread that sends the messages.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message either shows the next second (time 60 becomes 59, displayed as
				// "59秒") or, once time is 0, restores the button text and resets time to 60 for
				// the next countdown.
				if (time == 0) {
					getpassword.setText("获取验证码");
					time = 60;
				} else {
					getpassword.setText((--time) + "秒");

				}
			}
		};

		@Override
		public void run() {
			while (true) {
				boolean over = time == 0; // 在handler把time重置为60之前读取
				// 切换主线程
				mHandler.sendEmptyMessage(0);
				// Trace: 60 messages take time from 60 to 0. On the next pass the worker reads
				// over as true, sends one last message that resets the text and time, puts this
				// activity back as the click listener and leaves the loop.
				if (over) {
					getpassword.setOnClickListener(RegTwoActivity.this);
					// 跳出循环
					break;
				}
				try {
					// The one-second sleep sets the pace of the countdown; an interrupt only
					// shortens that tick and does not end the loop.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}

	}

}
