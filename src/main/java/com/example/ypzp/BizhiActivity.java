/*
 * Lets the user pick a version and then a model through two child screens, then opens ShowActivity
 * for the chosen model. The version row starts BanBenChooseActivity with request 1. The model row
 * starts XingHaoChooseActivity with request 2, passing the picked version id. onActivityResult
 * stores the returned ids in id and id2, and picking a new version clears the model label and id2,
 * so the model must be chosen again.
 */
package com.example.ypzp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.utils.WebUtils;

public class BizhiActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;
	private RelativeLayout banbenlayout;
	private RelativeLayout xinghaolayout;
	private TextView banbenchoosetv;
	private TextView xinghaochoosetv;
	/**
	 * Version id from the request-1 result, sent as "ID" to the model screen.
	 */
	private String id;
	private Button look_bt;
	/**
	 * Model id from the request-2 result, reset to "" whenever a new version is chosen.
	 */
	private String id2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizhi);
		YPZPApplication.getInstance().addActivity(this);
		initview();
	}

	private void initview() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		banbenlayout = (RelativeLayout) findViewById(R.id.banbenlayout);
		banbenlayout.setOnClickListener(this);
		xinghaolayout = (RelativeLayout) findViewById(R.id.xinghaolayout);
		xinghaolayout.setOnClickListener(this);
		banbenchoosetv = (TextView) findViewById(R.id.banbenchoosetv);
		xinghaochoosetv = (TextView) findViewById(R.id.xinghaochoosetv);
		look_bt = (Button) findViewById(R.id.look_bt);
		look_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.banbenlayout:
			if (WebUtils.isNetworkAvailable(BizhiActivity.this)) {
				Intent intentfengge = new Intent(BizhiActivity.this,
						BanBenChooseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 1);
				intentfengge.putExtras(bundle);
				this.startActivityForResult(intentfengge, 1);
			} else {
				Toast.makeText(BizhiActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.xinghaolayout:
			// The version label ends with "请选择" until a version result replaces it, so this check
			// blocks the model screen until then.
			if (banbenchoosetv.getText().toString().trim().endsWith("请选择")) {
				Toast.makeText(BizhiActivity.this, "请选择版本", Toast.LENGTH_LONG).show();
			} else {
				if (WebUtils.isNetworkAvailable(BizhiActivity.this)) {
					Intent in = new Intent(BizhiActivity.this,
							XingHaoChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ID", id);
					bundle.putInt("flag", 1);
					in.putExtras(bundle);
					// Only result code 2 is accepted for this request in onActivityResult.
					this.startActivityForResult(in, 2);
				} else {
					Toast.makeText(BizhiActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.look_bt:
			if (banbenchoosetv.getText().toString().trim().endsWith("请选择")) {
				Toast.makeText(BizhiActivity.this, "请选择版本", Toast.LENGTH_LONG).show();
			} else if (id2.equals("")) {
				Toast.makeText(BizhiActivity.this, "请选择型号", Toast.LENGTH_LONG).show();
			} else {
				Intent in = new Intent(BizhiActivity.this, ShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id2);
				// comeflag is 1 here, while the second style list sends 2 with the same other
				// extras.
				bundle.putInt("comeflag", 1);
				bundle.putInt("fromflag", 0);
				bundle.putInt("index", 0);
				in.putExtras(bundle);
				this.startActivity(in);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child returns result code 0, so neither branch runs and data is never read.
		if (requestCode == 1 && resultCode == 1) {
			String title = data.getStringExtra("title");
			id = data.getStringExtra("id");
			banbenchoosetv.setText(title);
			xinghaochoosetv.setText("请选择");
			id2 = "";
		}
		if (requestCode == 2 && resultCode == 2) {
			String title = data.getStringExtra("title");
			id2 = data.getStringExtra("id");
			Log.i("idididididid", id2);
			xinghaochoosetv.setText(title);
		}
	}
}
