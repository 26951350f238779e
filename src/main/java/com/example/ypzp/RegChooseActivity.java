/*
 * Sends a new user to one of two registration screens (RegOneActivity or RegTwoActivity) or to
 * LoginChooseActivity. The back row and the back button both just close this screen.
 */
package com.example.ypzp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ypzp.app.YPZPApplication;

public class RegChooseActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;
	private RelativeLayout reg_onechoose;
	private RelativeLayout reg_twochoose;
	private Button backBt;
	private TextView login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_choose);
		// Registers this screen with the application-wide YPZPApplication instance.
		YPZPApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		back=(RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		reg_onechoose=(RelativeLayout)findViewById(R.id.reg_onechooselayout);
		reg_onechoose.setOnClickListener(this);
		reg_twochoose=(RelativeLayout)findViewById(R.id.reg_twochooselayout);
		reg_twochoose.setOnClickListener(this);
		backBt=(Button)findViewById(R.id.back_bt);
		backBt.setOnClickListener(this);
		//转登陆界面
		login=(TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			//返回
			finish();
			break;
		case R.id.reg_onechooselayout:
			// This screen stays on the back stack under each screen opened from here, since none
			// of these branches calls finish.
			intent=new Intent(RegChooseActivity.this,RegOneActivity.class);
			RegChooseActivity.this.startActivity(intent);
			break;
		case R.id.reg_twochooselayout:
			intent=new Intent(RegChooseActivity.this,RegTwoActivity.class);
			RegChooseActivity.this.startActivity(intent);
			break;
		// Same effect as the back row above: the screen closes.
		case R.id.back_bt:
			//返回
			finish();
			break;
		case R.id.login:
			//转登陆界面
			intent=new Intent(RegChooseActivity.this,LoginChooseActivity.class);
			RegChooseActivity.this.startActivity(intent);
			break;
			
		default:
			break;
		}
		
	}

	

}
