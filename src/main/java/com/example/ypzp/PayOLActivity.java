/*
 * Online order form: it loads the user's default address on start. It then collects a version, a
 * model and an address from three picker activities via startActivityForResult, and recomputes the
 * total price as the quantity changes. The shared fields id, id2, aid, price and priceallStr are
 * filled by getAddress, onActivityResult and the TextWatcher. The order button reads these fields,
 * refusing to continue while aid is 0 or the quantity is empty. PayOLSure then marks the payment
 * source in preferences and forwards them to PayOLSureActivity. UpOder posts the same fields
 * straight to the server, with the token attached.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.utils.DesUtil;
import com.example.ypzp.utils.WebUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.text.DecimalFormat;

public class PayOLActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backlayout, phonelayout;
	private TextView banbenTX, xinghaoTX, addressET;
	private EditText numberET;
	private LinearLayout layoutet;
	private View lineet;
	private HttpUtils httpUtils;
	private Button gopayBt;
	private SharedPreferences sp;
	/**
	 * id is the id returned by the version picker (request 2), and id2 is the one returned by the
	 * model picker (request 3). phoneStr is the "service" value from getAddress, and priceallStr
	 * is the total formatted by the watcher.
	 */
	private String id2, user, token, priceStr, id,phoneStr,priceallStr;
	/**
	 * 0 means no address is chosen, and the pay button refuses to continue. The field is set from
	 * getAddress's "aid" or from the address picker's result.
	 */
	private int aid=0;
	/**
	 * price is the unit price parsed from the version result. priceall is price times the typed
	 * quantity.
	 */
	private float price , priceall;
	private Handler handler;
	private String logintime;
	private TextView  price_TX, banben_TX;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_ol);
		YPZPApplication.getInstance().addActivity(this);
		httpUtils = new HttpUtils();
		sp = getSharedPreferences("YPZP", MODE_PRIVATE);
		user = sp.getString("phone", "");
		token = sp.getString("token", "");
		logintime = sp.getString("logintime", "");
		initView();
		// Called after initView because the response callback writes into addressET and reads no
		// other state.
		getAddress();
	}
	/**
	 * Posts user, logintime and the encrypted token, then keeps the service number, the address id
	 * and, when that id is non-zero, shows the address text.
	 */
	private void getAddress() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user",user);
		params.addBodyParameter("logintime",logintime);
		params.addBodyParameter("token",URLEncoder.encode(DesUtil.encryptDES(token, "DES_KEY_PLACEHOLDER")));
		String url = "https://shop.example/App/Index/deaddress";
		Log.i("url", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Log.i("aaaaaaa", message+exception.getExceptionCode());
				Toast.makeText(PayOLActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;
				Log.i("String", jsonString);
				JSONObject jsonObject = JSON.parseObject(jsonString);
				int status = jsonObject.getIntValue("status");
				// fastjson's getString returns null when "service" is absent. The value is later
				// dialled as-is by the phone row.
				phoneStr = jsonObject.getString("service");
				// A missing "aid" reads as 0, which leaves the address label untouched and keeps
				// the pay button blocked.
				aid= jsonObject.getIntValue("aid");
				String address = jsonObject.getString("address");
				String msg = jsonObject.getString("msg");
				Log.i("1111111", msg+status);
				if(aid!=0){
					addressET.setText(address);
				}
				// Statuses 3 and 9 toast the server message, store login=9, and return to
				// MainActivity.
				if(status==3){
					Toast.makeText(PayOLActivity.this, msg, Toast.LENGTH_LONG).show();
					SharedPreferences sharedPreferences=getSharedPreferences("YPZP", MODE_PRIVATE);
	   				SharedPreferences.Editor editor = sharedPreferences.edit();
	   				editor.putInt("login", 9);
	   				editor.commit();
	   				Intent logintent=new Intent(PayOLActivity.this,MainActivity.class);
	   				startActivity(logintent);
	   				finish();
				}
				if(status==9){
					Toast.makeText(PayOLActivity.this, msg, Toast.LENGTH_LONG).show();
					SharedPreferences sharedPreferences=getSharedPreferences("YPZP", MODE_PRIVATE);
	   				SharedPreferences.Editor editor = sharedPreferences.edit();
	   				editor.putInt("login", 9);
	   				editor.commit();
	   				Intent logintent=new Intent(PayOLActivity.this,MainActivity.class);
	   				startActivity(logintent);
	   				finish();
				}
			}
			});
	}
	private void initView() {
		phonelayout=(RelativeLayout)findViewById(R.id.phone);
		phonelayout.setOnClickListener(this);
		backlayout = (RelativeLayout) findViewById(R.id.back);
		backlayout.setOnClickListener(this);
		banbenTX = (TextView) findViewById(R.id.banbenTX);
		banbenTX.setOnClickListener(this);
		xinghaoTX = (TextView) findViewById(R.id.xinghaoTX);
		xinghaoTX.setOnClickListener(this);
		addressET=(TextView)findViewById(R.id.addressET);
		addressET.setOnClickListener(this);
		numberET = (EditText) findViewById(R.id.numberET);
		numberET.addTextChangedListener(watcher);
		layoutet = (LinearLayout) findViewById(R.id.layoutet);
		lineet = findViewById(R.id.lineet);

		price_TX=(TextView)findViewById(R.id.price_TX);
		banben_TX=(TextView)findViewById(R.id.banben_TX);
		gopayBt=(Button)findViewById(R.id.gopayBt);
		gopayBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.phone:
			// ACTION_DIAL only opens the dialer with the number filled in, and no call is placed
			// by this code.
			Intent phoneIntent = new Intent("android.intent.action.DIAL");
			phoneIntent.setData(Uri.parse("tel:" + phoneStr));
			startActivity(phoneIntent);
			break;
		case R.id.banbenTX:
			if (WebUtils.isNetworkAvailable(this)){
				Intent intentfengge = new Intent(this,BanBenChooseActivity.class);
				Bundle bundle = new Bundle();
				// Request code 2 pairs with resultCode 2 in onActivityResult, and the model and
				// address pickers follow the same pattern with 3 and 4.
				bundle.putInt("flag", 2);
				intentfengge.putExtras(bundle);
				startActivityForResult(intentfengge, 2);
			}else{
				Toast.makeText(this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.xinghaoTX:
			// The model picker is blocked while the version label still ends with the prompt text,
			// which onActivityResult replaces with the chosen title.
			if (banbenTX.getText().toString().trim().endsWith("请选择")) {
				Toast.makeText(this , "请选择版本", Toast.LENGTH_LONG)
						.show();
			}else {
				if (WebUtils.isNetworkAvailable(this)) {
					Intent in = new Intent(this, XingHaoChooseActivity.class);
					Bundle bundle = new Bundle();
					// The version id from request 2 is passed so the model picker can list models
					// for that version.
					bundle.putString("ID", id);
					bundle.putInt("flag", 2);
					in.putExtras(bundle);
					startActivityForResult(in, 3);
				}else{
					Toast.makeText(this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
				}
			}
			break;
			//地址选择
			case R.id.addressET:
				if(WebUtils.isNetworkAvailable(this)) {
					Intent in = new Intent(this, AddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 2);
					in.putExtras(bundle);
					startActivityForResult(in, 4);
				}else{
					Toast.makeText(this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.gopayBt:
				// Checks run in order: an address is required first, then a non-empty quantity.
				if (aid==0){
					Toast.makeText(this, "请填写收货地址", Toast.LENGTH_LONG).show();
				}else {
					if (numberET.getText().toString() == null || "".equals(numberET.getText().toString())) {
						Toast.makeText(this, "请填写订购的数量", Toast.LENGTH_LONG).show();
					} else {
						PayOLSure();
					}
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Forwards the order under the same keys UpOder posts. zprice is whatever the watcher last
	 * formatted, so it reflects the last non-negative quantity typed.
	 */
	private void PayOLSure(){
		SharedPreferences sharedPreferences=getSharedPreferences("YPZP", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("wxread", 2);//支付来自在线下单activity
		editor.commit();
		Intent intent=new Intent(this,PayOLSureActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("user",user);
		bundle.putString("logintime",logintime);
		bundle.putString("vid",id);
		bundle.putString("mid",id2);
		bundle.putString("aid",aid+"");
		bundle.putString("amount",numberET.getText().toString());
		bundle.putString("zprice",priceallStr);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Sends the order directly, and the reply is handled like getAddress's, but every message is
	 * toasted.
	 */
	private void UpOder(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("user",user);
		params.addBodyParameter("logintime",logintime);
		params.addBodyParameter("vid",id);
		params.addBodyParameter("mid",id2);
		params.addBodyParameter("aid",aid+"");
		params.addBodyParameter("amount",numberET.getText().toString());
		params.addBodyParameter("zprice",priceallStr);
		params.addBodyParameter("token",URLEncoder.encode(DesUtil.encryptDES(token, "DES_KEY_PLACEHOLDER")));
		String url = "https://shop.example/App/Index/wxaddorder";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Log.i("aaaaaaa", message+exception.getExceptionCode());
				Toast.makeText(PayOLActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;
				Log.i("String", jsonString);
				JSONObject jsonObject = JSON.parseObject(jsonString);
				int status = jsonObject.getIntValue("status");
				String msg = jsonObject.getString("msg");
				Log.i("1111111", msg+status);
				Toast.makeText(PayOLActivity.this, msg, Toast.LENGTH_LONG).show();
				if(status==3){
					SharedPreferences sharedPreferences=getSharedPreferences("YPZP", MODE_PRIVATE);
	   				SharedPreferences.Editor editor = sharedPreferences.edit();
	   				editor.putInt("login", 9);
	   				editor.commit();
	   				Intent logintent=new Intent(PayOLActivity.this,MainActivity.class);
	   				startActivity(logintent);
	   				finish();
				}
				if(status==9){
					SharedPreferences sharedPreferences=getSharedPreferences("YPZP", MODE_PRIVATE);
	   				SharedPreferences.Editor editor = sharedPreferences.edit();
	   				editor.putInt("login", 9);
	   				editor.commit();
	   				Intent logintent=new Intent(PayOLActivity.this,MainActivity.class);
	   				startActivity(logintent);
	   				finish();
				}
			}
			});
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {//文本改变前

		}

		@Override
		public void afterTextChanged(Editable s) {//完成文本改变
            // Example: price 12.5 and quantity "3" give 12.5*3/10 = 3.75, then *10 = 37.5, and
            // DecimalFormat("0.00") shows "￥ 37.50". A negative quantity leaves both labels
            // unchanged.
            if(!numberET.getText().toString().equals("")){
            	float number=Float.parseFloat(numberET.getText().toString());
            	if(number>=0){
            	    priceall = price * number / 10;
            	    priceall = priceall * 10;
                    DecimalFormat df = new DecimalFormat("0.00");
					priceallStr = df.format(priceall);
            		price_TX.setText("￥ "+priceallStr);

            		// Builds a summary such as "(version/model)*3(件)" from the current labels and
            		// the raw quantity text.
            		banben_TX.setText("("+banbenTX.getText().toString()+"/"+xinghaoTX.getText().toString()+")*"+numberET.getText().toString()+"(件)");
            	}
            }else{
            	// An empty field shows a zero total and count, but it leaves priceallStr as it
            	// was.
            	price_TX.setText("￥ "+0.0);
            	banben_TX.setText("("+banbenTX.getText().toString()+"/"+xinghaoTX.getText().toString().trim()+")*"+0+"(件)");
            }

		}
	};

	/**
	 * Each picker's result is accepted only when resultCode equals its request code. A cancelled
	 * picker returns a different code and changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//版本号
		if(requestCode==2 && resultCode==2){
			String title=data.getStringExtra("title");
			priceStr=data.getStringExtra("price");
			Log.i("9999",priceStr);
			// A new version resets the model, clears id2, hides the quantity row and clears the
			// quantity. Clearing the quantity fires the watcher, which shows a zero total.
			price = Float.parseFloat(priceStr);
			id=data.getStringExtra("id");
			banbenTX.setText(title);
			xinghaoTX.setText("请选择");
			id2="";
			layoutet.setVisibility(View.GONE);
			lineet.setVisibility(View.GONE);
			numberET.setText("");
		}
		//型号
		if(requestCode==3 && resultCode==3){
            // A chosen model reveals the quantity row and clears the quantity, which again resets
            // the shown total to zero.
            String title=data.getStringExtra("title");
            id2=data.getStringExtra("id");
            Log.i("idididididid", id2);
            xinghaoTX.setText(title);
            layoutet.setVisibility(View.VISIBLE);
            lineet.setVisibility(View.VISIBLE);
            numberET.setText("");
		}
		//地址
		if(requestCode==4 && resultCode==4){
			String title=data.getStringExtra("title");
			String aidStr=data.getStringExtra("id");
            addressET.setText(title);
            // The picker returns the address id as text, which Integer.parseInt turns into aid,
            // making the pay button usable once it is non-zero.
            aid=Integer.parseInt(aidStr);
			Log.i("idididididid", aid+"");
			addressET.setText(title);
		}
	}
}
