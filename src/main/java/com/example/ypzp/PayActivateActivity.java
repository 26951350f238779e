/*
 * Activity that lets the user pay an activation fee through either WeChat Pay or Alipay. Both
 * buttons post the stored phone number and the DES-encrypted token to a server endpoint and branch
 * on the returned status. For WeChat, status 1 copies the signed prepay fields into a PayReq for
 * the IWXAPI. For Alipay, status 1 runs PayTask.payV2 on a worker thread and returns the result
 * map to mHandler. Status 3 or 9 from either endpoint stores login=9 in the "YPZP" preferences and
 * returns to MainActivity.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.utils.DesUtil;
import com.example.ypzp.utils.PayResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class PayActivateActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * WeChat API handle built in onCreate; the null check before sendReq guards the WeChat branch
	 * against it being absent.
	 */
	private IWXAPI api;

	private RelativeLayout back,zfblayout,wxlayout;

	private SharedPreferences sp;

	/**
	 * Read once in onCreate from the "YPZP" preferences, defaulting to empty strings, so values
	 * written there later are not seen until the activity is recreated.
	 */
	private String   user, token;

	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_activate);
		YPZPApplication.getInstance().addActivity(this);

		// The app id given here is the same string later put into req.appId, and both must match
		// for the WeChat client to accept the request.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");

		sp = getSharedPreferences("YPZP", MODE_PRIVATE);
		token=sp.getString("token", "");
		user=sp.getString("phone", "");

		httpUtils = new HttpUtils();
		initView();
	}
	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		zfblayout = (RelativeLayout) findViewById(R.id.zfblayout);
		wxlayout = (RelativeLayout) findViewById(R.id.wxlayout);

		back.setOnClickListener(this);
		zfblayout.setOnClickListener(this);
		wxlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.zfblayout:
              ZFBPay();
			break;
		case R.id.wxlayout:
			RequestParams params1 = new RequestParams();
			params1.addBodyParameter("user",user);
			// The token is DES-encrypted with a fixed key and then URL-encoded before sending,
			// exactly as ZFBPay and PayOLActivity do it.
			params1.addBodyParameter("token",URLEncoder.encode(DesUtil.encryptDES(token, "DES_KEY_PLACEHOLDER")));
			String url1 = "https://shop.example/App/Index/wxactive";
			httpUtils.send(HttpRequest.HttpMethod.POST, url1, params1,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String message) {
					Log.i("aaaaaaa", message+exception.getExceptionCode());
					Toast.makeText(PayActivateActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
                     String jsonString = responseInfo.result;
                     Log.i("String", jsonString);
                     // fastjson's getIntValue yields 0 when "status" is missing, so such a reply
                     // only shows its message and matches none of the branches below.
                     JSONObject jsonObject = JSON.parseObject(jsonString);
                     int status = jsonObject.getIntValue("status");
                     String msg = jsonObject.getString("msg");
                     // The server message is toasted for every status, including just before the
                     // WeChat payment sheet opens.
                     Toast.makeText(PayActivateActivity.this, msg, Toast.LENGTH_LONG).show();

                     // Each PayReq field is copied one to one from the server reply, whose keys
                     // are all lower-case. sendReq only hands the request to the WeChat client,
                     // and this activity does not receive the payment outcome.
                     if(status==1){
                    	 if (api != null) {
                    		 PayReq req = new PayReq();
                    		 req.appId = "WX_APP_ID_PLACEHOLDER";
                    		 req.partnerId = jsonObject.getString("partnerid");
                    		 req.prepayId = jsonObject.getString("prepayid");
                    		 req.nonceStr = jsonObject.getString("noncestr");
                    		 req.timeStamp = jsonObject.getString("timestamp");
                    		 req.packageValue = jsonObject.getString("package");
                    		 req.sign = jsonObject.getString("sign");
                    		 api.sendReq(req);

                    	 }
                     }
                     // Statuses 3 and 9 are handled identically: commit() writes login=9
                     // synchronously before MainActivity starts and this screen closes.
                     if(status==3){
                 		SharedPreferences sharedPreferences=getSharedPreferences("YPZP", MODE_PRIVATE);
         				SharedPreferences.Editor editor = sharedPreferences.edit();
         				editor.putInt("login", 9);
         				editor.commit();
         				Intent logintent=new Intent(PayActivateActivity.this,MainActivity.class);
         				startActivity(logintent);
         				finish();
             	 }
                     if(status==9){
                    		SharedPreferences sharedPreferences=getSharedPreferences("YPZP", MODE_PRIVATE);
           				SharedPreferences.Editor editor = sharedPreferences.edit();
           				editor.putInt("login", 9);
           				editor.commit();
           				Intent logintent=new Intent(PayActivateActivity.this,MainActivity.class);
           				startActivity(logintent);
           				finish();
                	 }
				}
				});
			break;

		default:
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and start activities for the Alipay result.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// msg.obj is the Map returned by payV2 in ZFBPay's worker thread; what=1 is
					// the only message this handler acts on.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);

					String resultInfo = payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(PayActivateActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						// Only on success, both login=9 and upuser=1 are stored, and the flow goes
						// to LoginChooseActivity rather than MainActivity.
						SharedPreferences sharedPreferences=getSharedPreferences("YPZP", MODE_PRIVATE);
				 		SharedPreferences.Editor editor = sharedPreferences.edit();
				 		editor.putInt("login", 9);
				 		editor.putInt("upuser", 1);
				 		editor.commit();
				 		Intent logintent=new Intent(PayActivateActivity.this,LoginChooseActivity.class);
				 		startActivity(logintent);
				 		finish();
					} else {
						// Every status other than "9000", including a user cancel, is reported as
						// a failure.
						Toast.makeText(PayActivateActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	/**
	 * Alipay path: the server returns a ready-signed order string under "string", which is passed
	 * unchanged to the SDK.
	 */
	private void ZFBPay() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("token", URLEncoder.encode(DesUtil.encryptDES(token, "DES_KEY_PLACEHOLDER")));
		String url = "https://shop.example/App/Index/alactive";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				// Unlike the WeChat path, a network failure here is only logged, and no toast is
				// shown.
				Log.i("aaaaaaa", message + exception.getExceptionCode());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;
				Log.i("String", jsonString);
				try {
					// org.json is used here: getInt and getString throw when "status" or "msg" is
					// missing, and the catch below only prints the trace. optString returns "" for
					// a missing order string.
					org.json.JSONObject jsonObject = new org.json.JSONObject(jsonString);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					final String orderInfo=	jsonObject.optString("string");
					// Status 0 shows the server message, while status 1 shows none before payment
					// starts.
					if (status==0){
						Toast.makeText(PayActivateActivity.this,
								msg, Toast.LENGTH_LONG)
								.show();
					}
					if (status == 1) {
						// payV2 blocks until the Alipay flow ends, so it runs on its own thread
						// and posts its result map to mHandler as what=1.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(PayActivateActivity.this);
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
					// Session-ending statuses, handled the same way as in the WeChat callback.
					if (status == 3) {
						SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("login", 9);
						editor.commit();
						Intent logintent = new Intent(PayActivateActivity.this,
								MainActivity.class);
						startActivity(logintent);
						finish();
					}
					if (status == 9) {
						SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("login", 9);
						editor.commit();
						Intent logintent = new Intent(PayActivateActivity.this,
								MainActivity.class);
						startActivity(logintent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
