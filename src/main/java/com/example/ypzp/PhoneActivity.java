/*
 * Collects a phone number, saves it under "phone" in the "YPZP" preferences, and opens
 * ActivateChooseActivity. An empty entry is refused with an inline error.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.ypzp.app.YPZPApplication;
import com.lidroid.xutils.HttpUtils;

public class PhoneActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;
	private Button gotojihuo;
	private EditText phoneet;
	private String phoneStr;
	private SharedPreferences sp;
	private String token;
	private HttpUtils httpUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		// Registers this screen with the application-wide YPZPApplication instance.
		YPZPApplication.getInstance().addActivity(this);
		httpUtils=new HttpUtils();
		sp=getSharedPreferences("YPZP", MODE_PRIVATE);
		token=sp.getString("token", "");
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
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			// 返回
			finish();
			break;
		case R.id.goactivate_bt:
			// Trimming means input made only of spaces counts as empty and goes to the error
			// branch.
			phoneStr = phoneet.getText().toString().trim();
			if (phoneStr != null && !"".equals(phoneStr)) {
				SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("phone", phoneStr);
				// commit writes synchronously, so the number is stored before the next screen
				// starts.
				editor.commit();
				intent = new Intent(PhoneActivity.this, ActivateChooseActivity.class);
				// This screen is not finished, so Back from ActivateChooseActivity returns here.
				PhoneActivity.this.startActivity(intent);
				
			} else {
				phoneet.requestFocus();
				phoneet.setError(Html.fromHtml("<font color=\"#4A5E78\">用户名不能为空</font>"));
			}

			break;

		default:
			break;
		}

	}

}
