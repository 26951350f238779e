/*
 * A screen with one button that opens ActivateChooseActivity. It registers itself with
 * YPZPApplication on creation.
 */
package com.example.ypzp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.ypzp.app.YPZPApplication;

public class GoActivateActivity extends BaseActivity implements
		View.OnClickListener {
	private Button goactivate_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_activate);
		YPZPApplication.getInstance().addActivity(this);

		initView();

	}

	private void initView() {
		goactivate_bt = (Button) findViewById(R.id.goactivate_bt);
		goactivate_bt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.goactivate_bt:
			// This activity is not finished, so pressing back from the next screen returns here.
			intent = new Intent(GoActivateActivity.this, ActivateChooseActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
