/*
 * Lets the user pay for an order through either Alipay or WeChat Pay. onCreate reads the session
 * token from the "YPZP" preferences and the order fields from the intent extras. Tapping a payment
 * row posts those fields, plus the DES-encrypted token, to that method's order endpoint. On status
 * 1, the Alipay path runs PayTask.payV2 on a worker thread and passes the result map back through
 * mHandler, while the WeChat path builds a PayReq from the response and sends it through the
 * IWXAPI. Status 0 shows a failure toast, and statuses 3 and 9 both mark login as 9 and return to
 * MainActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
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
import org.json.JSONObject;

public class PayOLSureActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backlayout;
	private RelativeLayout wxlayout;
	private RelativeLayout zfblayout;
	private TextView price;
	private SharedPreferences sp;
	private String token;
	private String user;
	private String logintime;
	private String vid;
	private String mid;
	private String aid;
	private String amount;
	private String zprice;
	private HttpUtils httpUtils;
	/**
	 * Created once in onCreate; UpOder only uses it in its status-1 branch, and the PayReq appId
	 * there repeats the app id given here.
	 */
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_olsure);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		Intent intent = getIntent();
		sp = getSharedPreferences("YPZP", MODE_PRIVATE);
		// The stored token is never sent as-is: each order request DES-encrypts it and URL-encodes
		// the result.
		token = sp.getString("token", "");
		httpUtils=new HttpUtils();
		// Precondition: the starting intent must carry extras. A key missing from the bundle
		// leaves that field null, and the null is then posted as-is in both order requests.
		Bundle bundle = intent.getExtras();
		user = bundle.getString("user");
		logintime = bundle.getString("logintime");
		vid = bundle.getString("vid");
		mid = bundle.getString("mid");
		aid = bundle.getString("aid");
		amount = bundle.getString("amount");
		zprice = bundle.getString("zprice");
		Log.i("11111", user + "--" + logintime+ "--" + vid + "--" + mid + "--" + aid + "--" + amount + "--" + zprice);
		initview();
	}

	private void initview() {
		price=(TextView) findViewById(R.id.price);
		// zprice is shown exactly as received, after the currency sign, with no number formatting.
		price.setText("￥"+zprice);
		backlayout = (RelativeLayout) findViewById(R.id.back);
		backlayout.setOnClickListener(this);
		zfblayout=(RelativeLayout) findViewById(R.id.zfblayout);
		zfblayout.setOnClickListener(this);
		wxlayout=(RelativeLayout) findViewById(R.id.wxlayout);
		wxlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back row only closes this screen; the other two rows each start one network request
		// per tap, and nothing stops repeated taps from sending duplicate orders.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.zfblayout:
			UpZHBOder();
			break;
		case R.id.wxlayout:
			UpOder();
			break;
		default:
			break;
		}

	}
	/**
	 * 支付宝回调信息
	 */
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built the activity. This lets the Alipay result,
		// produced on payThread, reach the UI as a toast.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				// Any status other than "9000", including a payment the user cancels, falls into
				// the failure toast.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayOLSureActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PayOLSureActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * 支付宝下订单
	 */
	private void UpZHBOder() {
		// Posts the same seven order fields as UpOder; only the endpoint and the handling of the
		// response differ.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user",user);
		params.addBodyParameter("logintime",logintime);
		params.addBodyParameter("vid",vid);
		params.addBodyParameter("mid",mid);
		params.addBodyParameter("aid",aid+"");
		params.addBodyParameter("amount",amount);
		params.addBodyParameter("zprice",zprice);
		params.addBodyParameter("token", URLEncoder.encode(DesUtil.encryptDES(token,
				"YOUR_DES_KEY")));
		String url="https://shop.example/App/Index/aladdorder";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("aaaaaaa", arg1 + arg0.getExceptionCode());
				Toast.makeText(PayOLSureActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("String", result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					// getInt throws when "status" is absent or not numeric. The catch below then
					// only prints the stack trace, so the user sees nothing. Status values other
					// than 0, 1, 3 and 9 are also ignored silently.
					int status=jsonObject.getInt("status");
					// optString yields an empty string when the response has no "string" key, and
					// that empty order string would still reach payV2 on status 1.
					final String orderInfo=jsonObject.optString("string");
					if(status==0){
						Toast.makeText(PayOLSureActivity.this, "订单失败", Toast.LENGTH_LONG).show();
					}
					if(status==1){
						// payV2 blocks until the Alipay flow ends, so it runs on its own thread
						// and hands its result to the UI only through a what == 1 message.
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(PayOLSureActivity.this);
								// 调用支付接口，获取支付结果
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Message msg=new Message();
								msg.what=1;
								msg.obj=result;
								mHandler.sendMessage(msg);
							}
						};
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
					// commit writes login = 9 synchronously, before MainActivity starts. finish
					// removes this screen so Back cannot return to the order.
					if(status==3){
						SharedPreferences sharedPreferences=getSharedPreferences("YPZP",MODE_PRIVATE);
						SharedPreferences.Editor editor=sharedPreferences.edit();
						editor.putInt("login", 9);
						editor.commit();
						Intent logintent=new Intent(PayOLSureActivity.this,MainActivity.class);
						startActivity(logintent);
						finish();
					}
					// Handled exactly like status 3.
					if(status==9){
						SharedPreferences sharedPreferences=getSharedPreferences("YPZP",MODE_PRIVATE);
						SharedPreferences.Editor editor=sharedPreferences.edit();
						editor.putInt("login", 9);
						editor.commit();
						Intent logintent=new Intent(PayOLSureActivity.this,MainActivity.class);
						startActivity(logintent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	
	
	
/**
 * 微信下订单
 */
	private void UpOder() {
		// Builds the same request as UpZHBOder but sends it to the WeChat order endpoint.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user",user);
		params.addBodyParameter("logintime",logintime);
		params.addBodyParameter("vid",vid);
		params.addBodyParameter("mid",mid);
		params.addBodyParameter("aid",aid+"");
		params.addBodyParameter("amount",amount);
		params.addBodyParameter("zprice",zprice);
		params.addBodyParameter("token", URLEncoder.encode(DesUtil.encryptDES(token,
				"YOUR_DES_KEY")));
		String url="https://shop.example/App/Index/wxaddorder";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("aaaaaaa", arg1 + arg0.getExceptionCode());
				Toast.makeText(PayOLSureActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("String", result);
				// fastjson is used here instead of org.json. getIntValue returns 0 for a missing
				// "status", so such a response shows the "order failed" toast rather than being
				// ignored.
				com.alibaba.fastjson.JSONObject jsonObject=JSON.parseObject(result);
				int status=jsonObject.getIntValue("status");
				if(status==0){
					Toast.makeText(PayOLSureActivity.this, "订单失败", Toast.LENGTH_LONG).show();
				}
				if(status==1){
					// api is assigned in onCreate, so this branch depends only on that call having
					// returned a value.
					if(api!=null){
						PayReq req = new PayReq();
						req.appId = "YOUR_WEIXIN_APP_ID";
						// Each field is copied from the server response as a string; an absent key
						// leaves that PayReq field null.
						req.partnerId = jsonObject.getString("partnerid");
						req.prepayId = jsonObject.getString("prepayid");
						req.nonceStr = jsonObject.getString("noncestr");
						req.timeStamp = jsonObject.getString("timestamp");
						req.packageValue = jsonObject.getString("package");
						req.sign = jsonObject.getString("sign");
						// Hands the request to the WeChat app; the payment result is not delivered
						// to this activity.
						api.sendReq(req);
					}
					
				}
				if(status==3){
					SharedPreferences sharedPreferences=getSharedPreferences("YPZP",MODE_PRIVATE);
					SharedPreferences.Editor editor=sharedPreferences.edit();
					editor.putInt("login", 9);
					editor.commit();
					Intent logintent=new Intent(PayOLSureActivity.this,MainActivity.class);
					startActivity(logintent);
					finish();
				}
				// Handled exactly like status 3: login flag set to 9, MainActivity opened, this
				// screen finished.
				if(status==9){
					SharedPreferences sharedPreferences=getSharedPreferences("YPZP",MODE_PRIVATE);
					SharedPreferences.Editor editor=sharedPreferences.edit();
					editor.putInt("login", 9);
					editor.commit();
					Intent logintent=new Intent(PayOLSureActivity.this,MainActivity.class);
					startActivity(logintent);
					finish();
				}
			}
		});
		
	}
}
