/*
 * Shows the page named by the vrlink intent extra in a WebView with JavaScript turned on; the back
 * view finishes the activity. It registers itself with YPZPApplication so exit() can close it
 * along with the others.
 */
package com.example.ypzp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.example.ypzp.app.YPZPApplication;

public class VRActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr);
		YPZPApplication.getInstance().addActivity(this);
		String vrlink = getIntent().getStringExtra("vrlink");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webview.setWebViewClient(new WebViewClient());
		// A missing or empty link leaves the WebView blank instead of loading an empty URL.
		if (vrlink != null && !"".equals(vrlink)) {
			webview.loadUrl(vrlink);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
