/*
 * Lets the user set a nickname. A non-empty entry is posted with the stored phone, login time and
 * encrypted token, and the server's status decides what happens next. On status 1 the nickname is
 * saved under "name" in the "YPZP" preferences and returned to the caller. On status 3 or 9 the
 * "login" preference is set to 9 and MainActivity is opened. Credentials are read once in
 * onCreate, before initView binds the views.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.utils.DesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

public class NameActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;
	private  EditText phoneet;
	private Button gotojihuo;
	/**
	 * Trimmed text of the entry field at the last button press; the success callback reads it
	 * later to save and return the nickname.
	 */
	private String  phoneStr;
	private String user;
	private String logintime;
	private String token;
	private SharedPreferences sp;
	private HttpUtils httpUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);
		YPZPApplication.getInstance().addActivity(this);
		httpUtils=new HttpUtils();
		// Session values come from the "YPZP" preferences; a missing key yields an empty string,
		// which is still sent as is.
		sp = getSharedPreferences("YPZP", MODE_PRIVATE);   
		token = sp.getString("token", "");
		user = sp.getString("phone", "");
		logintime=sp.getString("logintime", "");
		initView();
	}
	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		gotojihuo = (Button) findViewById(R.id.goactivate_bt);
		gotojihuo.setOnClickListener(this);
		phoneet = (EditText) findViewById(R.id.phone_et);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back:
			finish();
			break;
		case R.id.goactivate_bt:
			phoneStr = phoneet.getText().toString().trim();
			// An empty or all-whitespace entry only shows an inline error on the field and sends
			// no request.
			if (phoneStr == null || "".equals(phoneStr)) {
				phoneet.requestFocus();
				phoneet.setError(Html
						.fromHtml("<font color=\"#4A5E78\">昵称不能为空</font>"));
			} else {
				RequestParams params=new RequestParams();
				params.addBodyParameter("user",user);
				params.addBodyParameter("logintime",logintime);
				params.addBodyParameter("nicname", phoneStr);
				// The stored token is DES-encrypted and then URL-encoded before it goes into the
				// body.
				params.addBodyParameter("token", URLEncoder.encode(DesUtil
						.encryptDES(token, "YOUR_DES_KEY")));
				String url="https://api.example/App/Index/nicname";
				httpUtils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a failed request the screen stays open, so the user can press the
						// button again.
						Log.i("aaaaaaa111111", arg1+arg0.getExceptionCode()+"");
						Toast.makeText(NameActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString=responseInfo.result;
						Log.i("String1111111",jsonString);
						JSONObject jsonObject = JSON.parseObject(jsonString);
						int status = jsonObject.getIntValue("status");
						
						String msg=jsonObject.getString("msg");
						Log.i("1111111", msg+status);
						// Each status is checked on its own; any status other than 1, 3 or 9
						// leaves the screen open with no message.
						if(status==1){
							SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);  
							SharedPreferences.Editor editor = sharedPreferences.edit();  
							editor.putString("name", phoneStr);
							editor.commit();
							Intent intent=new Intent();
							intent.putExtra("title", phoneStr);
							// Result code 9 plus the "title" extra hand the new nickname back to
							// the activity that started this one.
							setResult(9, intent);
							finish();
						}
						// Statuses 3 and 9 are handled identically: show the server message, mark
						// "login" as 9, open MainActivity and close this screen.
						if(status==3){
							Toast.makeText(NameActivity.this, msg, Toast.LENGTH_LONG).show();
							 SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);  
							 SharedPreferences.Editor editor = sharedPreferences.edit();  
							 editor.putInt("login", 9);
							 editor.commit();
							 Intent logintent=new Intent(NameActivity.this,MainActivity.class);
							 startActivity(logintent);
							 finish();
						}
						if(status==9){
							Toast.makeText(NameActivity.this, msg, Toast.LENGTH_LONG).show();
							 SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);  
							 SharedPreferences.Editor editor = sharedPreferences.edit();  
							 editor.putInt("login", 9);
							 editor.commit();
							 Intent logintent=new Intent(NameActivity.this,MainActivity.class);
							 startActivity(logintent);
							 finish();
						}
						
					}
				});
				}
			break;
		default:
			break;
		}
	}
	}
