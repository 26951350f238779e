/*
 * Shows the result of a WeChat payment: the SDK passes the launching intent's response to onResp,
 * which sets the title text and records the outcome in code. Leaving through the back key or the
 * back button reads the YPZP preferences. If wxread is 1 and the payment succeeded, it stores the
 * login and upuser flags and opens LoginChooseActivity. Otherwise it only closes.
 */
package com.example.ypzp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ypzp.LoginChooseActivity;
import com.example.ypzp.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler, View.OnClickListener {

	private IWXAPI api;

	private TextView title_TX;

	private RelativeLayout back;

	/**
	 * 0 until a payment response arrives, then 1 success, 2 failure, 3 cancelled; only 1 leads to
	 * the login screen on exit.
	 */
	private int code;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Runs after setContentView, because onResp looks up title_TX in the inflated layout.
		api.handleIntent(getIntent(), this);

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the intent, so getIntent returns the latest one, and hands it to the SDK.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			title_TX = (TextView) findViewById(R.id.title_TX);
			// Any error code other than 0, -1 or -2 leaves code at 0 and the title unchanged.
			if (resp.errCode == 0) {
				code = 1;
				title_TX.setText("支付成功");
			}
			if (resp.errCode == -1) {
				code = 2;
				title_TX.setText("支付失败");
			}
			if (resp.errCode == -2) {
				code = 3;
				title_TX.setText("取消支付");
			}
		}
	}

	/**
	 * Requests from WeChat are ignored; only responses are handled here.
	 */
	public void onReq(BaseReq req) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			SharedPreferences pre = getSharedPreferences("YPZP", MODE_PRIVATE);
			int wxread = pre.getInt("wxread", 0);
			// Both parts are needed, e.g. wxread 1 with a cancelled payment (code 3) only closes
			// the screen.
			if (wxread == 1 && code == 1) {
				SharedPreferences sp = getSharedPreferences("YPZP", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("login", 9);
				editor.putInt("upuser", 1);
				// commit writes synchronously, so the flags are stored before LoginChooseActivity
				// starts.
				editor.commit();
				Intent logintent = new Intent(WXPayEntryActivity.this,
						LoginChooseActivity.class);
				startActivity(logintent);
				WXPayEntryActivity.this.finish();
			} else {
				WXPayEntryActivity.this.finish();
			}

			// Consuming the key stops the default back handling, which would close the screen
			// without the steps above.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			SharedPreferences pre = getSharedPreferences("YPZP", MODE_PRIVATE);
			int wxread = pre.getInt("wxread", 0);
			// Mirrors onKeyDown's back handling, so any change must be made in both places.
			if (wxread == 1 && code == 1) {
				SharedPreferences sp = getSharedPreferences("YPZP", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("login", 9);
				editor.putInt("upuser", 1);
				editor.commit();
				Intent logintent = new Intent(WXPayEntryActivity.this,
						LoginChooseActivity.class);
				startActivity(logintent);
				WXPayEntryActivity.this.finish();
			} else {
				WXPayEntryActivity.this.finish();
			}
			break;
		}

	}
}
