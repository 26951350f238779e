/*
 * Shows a list of versions fetched from the server and returns the tapped one to the activity that
 * started it for a result. onCreate reads the saved phone, token and login time from the "YPZP"
 * preferences and the required "flag" extra. It then wires the list in initview and calls getData,
 * whose POST callback fills banbenlist and sets a BanbenAdapter over it. Taps read from that same
 * list, and the flag picks the result shape.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.adapter.BanbenAdapter;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.modle.BanbenModle;
import com.example.ypzp.utils.DesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/*
 * 版本选择界面
 */
public class BanBenChooseActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout back;
	private ListView listview;
	private BanbenAdapter myadapter;
	/**
	 * Shared by the adapter and the tap handler, so a tap position maps to the row shown. getData
	 * only appends to it, and it runs once per activity, from onCreate.
	 */
	private List banbenlist = new ArrayList();
	private HttpUtils httpUtils;
	private String user;
	private String token;
	private String logintime;
	private SharedPreferences sp;
	/**
	 * Copied from the "flag" extra. Only 1 and 2 produce a result; with any other value, taps do
	 * nothing.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ban_ben_choose);
		YPZPApplication.getInstance().addActivity(this);
		httpUtils = new HttpUtils();

		sp = this.getSharedPreferences("YPZP", MODE_PRIVATE);
		user = sp.getString("phone", "");
		token = sp.getString("token", "");
		logintime = sp.getString("logintime", "");
		// getExtras() is null when the caller sent no extras, so callers must pass a bundle
		// holding "flag". BizhiActivity passes 1.
		flag = this.getIntent().getExtras().getInt("flag");
		// initview runs first so listview is assigned before the request callback sets its
		// adapter.
		initview();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("logintime", logintime);
		// The stored token is DES-encrypted with the fixed key and URL-encoded before sending.
		// Missing preference keys are sent as empty strings.
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "phpstats")));
		final String url = "https://app-host.example/App/Index/version";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String info = responseInfo.result;
						Log.i("String", info);
						// A body that is not a JSON object shows the network toast and returns
						// before any field is read.
						if (!JSON.isValidObject(info)) {
							Toast.makeText(BanBenChooseActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
							return;
						}
						JSONObject jsonObject = JSON.parseObject(info);
						JSONArray json = jsonObject.getJSONArray("data");
						int status = jsonObject.getIntValue("status");
						String msg = jsonObject.getString("msg");
						Log.i("1111111", msg + status);
						// Status 3 and 9 run the same steps: "login" is set to 9 with commit,
						// which writes synchronously, then MainActivity starts and this screen
						// finishes. Neither branch returns, so a non-null data array is still
						// loaded afterwards.
						if (status == 3) {
							Toast.makeText(BanBenChooseActivity.this, msg, Toast.LENGTH_LONG)
									.show();
							SharedPreferences sp = BanBenChooseActivity.this
									.getSharedPreferences("YPZP",
											MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent logintent = new Intent(
									BanBenChooseActivity.this, MainActivity.class);
							BanBenChooseActivity.this.startActivity(logintent);
							BanBenChooseActivity.this.finish();
						}
						if (status == 9) {
							Toast.makeText(BanBenChooseActivity.this, msg, Toast.LENGTH_LONG)
									.show();
							SharedPreferences sp = BanBenChooseActivity.this
									.getSharedPreferences("YPZP",
											MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent logintent = new Intent(
									BanBenChooseActivity.this, MainActivity.class);
							BanBenChooseActivity.this.startActivity(logintent);
							BanBenChooseActivity.this.finish();
						}
						// A missing "data" key leaves the list empty. Otherwise each element is
						// mapped to BanbenModle and appended in server order.
						if (json != null) {
							List<BanbenModle> model = JSON.parseArray(
									json.toJSONString(), BanbenModle.class);
							banbenlist.addAll(model);
							myadapter = new BanbenAdapter(
									BanBenChooseActivity.this, banbenlist);
							listview.setAdapter(myadapter);
							myadapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A transport failure only logs and shows a toast; nothing retries and the
						// list stays empty.
						Log.i("aaaaaaa", arg1 + "" + arg0.getExceptionCode());
						Toast.makeText(BanBenChooseActivity.this,
								"您当前的网络不稳定", Toast.LENGTH_LONG).show();
					}
				});
	}

	private void initview() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.banben_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flag == 1) {
					BanbenModle data = (BanbenModle) banbenlist.get(position);
					String title = data.getName();
					String banbenid = data.getId();
					Intent i = new Intent();
					i.putExtra("title", title);
					i.putExtra("id", banbenid);
					// Result code 1 is what BizhiActivity accepts for its request code 1.
					setResult(1, i);
					finish();
				}
				if (flag == 2) {
					BanbenModle data = (BanbenModle) banbenlist.get(position);
					// The label embeds the price: name "A" and price 30 give "A(￥30)". The raw
					// price is also sent as a separate extra.
					String title = data.getName()+"(￥"+data.getPrice()+")";
					String banbenid = data.getId();
					Intent i = new Intent();
					i.putExtra("title", title);
					i.putExtra("id", banbenid);
					i.putExtra("price", data.getPrice());
					setResult(2, i);
					finish();
				}
			}

		});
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
