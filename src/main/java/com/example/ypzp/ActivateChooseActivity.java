/*
 * Shows a screen with two choices and a back control, after adding itself to the application's
 * activity list. Back closes the screen, the first choice opens InPutWordActivity, and the second
 * stores wxread = 1 in the "YPZP" preferences before opening PayActivateActivity.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.ypzp.app.YPZPApplication;

public class ActivateChooseActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout back;
	private RelativeLayout reg_onechooselayout;
	private RelativeLayout reg_twochooselayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_choose);
		YPZPApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		reg_onechooselayout = (RelativeLayout) findViewById(R.id.reg_onechooselayout);
		reg_onechooselayout.setOnClickListener(this);
		reg_twochooselayout = (RelativeLayout) findViewById(R.id.reg_twochooselayout);
		reg_twochooselayout.setOnClickListener(this);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;
		case R.id.reg_onechooselayout:
			// 第一个按钮点击后进入输入页面
			Intent intent = new Intent(this, InPutWordActivity.class);
			startActivity(intent);
			break;

		case R.id.reg_twochooselayout:
			// 第二个按钮：记录 wxread 标记后进入支付激活页面
			SharedPreferences sharedPreferences = getSharedPreferences("YPZP",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// commit() writes synchronously, so the flag is already saved when the next screen
			// starts.
			editor.putInt("wxread", 1);
			editor.commit();
			Intent intent11 = new Intent(this, PayActivateActivity.class);
			startActivity(intent11);

			break;

		default:
			break;
		}
	}

}
