/*
 * Shows a first-level style list. It posts the saved login fields to the firststyle endpoint,
 * fills stylelist from the reply and shows it with a StyleAdapter. Tapping a row passes that
 * style's id as "ID" to FengGe2Activity, which loads the second level for it. onCreate reads the
 * "YPZP" preferences and runs initView so listview is assigned, and only then calls getData.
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
import com.example.adapter.StyleAdapter;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.modle.StyleModle;
import com.example.ypzp.utils.DesUtil;
import com.example.ypzp.utils.WebUtils;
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
 * 风格一级界面
 */
public class FengGeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;
	private ListView listview;
	private HttpUtils httpUtils;
	/**
	 * Shared by the adapter and the tap handler, so a position indexes the same StyleModle shown
	 * in the row. getData appends to it once per activity.
	 */
	private List stylelist = new ArrayList();
	private StyleAdapter myadapter;
	private SharedPreferences sp;
	private String user;
	private String token;
	private String logintime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feng_ge);
		YPZPApplication.getInstance().addActivity(this);
		httpUtils = new HttpUtils();
		sp = this.getSharedPreferences("YPZP", MODE_PRIVATE);
		// Missing keys default to "", and those empty values are still sent in the request.
		user = sp.getString("phone", "");
		token = sp.getString("token", "");
		logintime = sp.getString("logintime", "");
		initView();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("logintime", logintime);
		// DES-encrypted with the fixed key, then URL-encoded.
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "phpstats")));
		final String url = "https://app-host.example/App/Index/firststyle";
		Log.i("url", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String info = responseInfo.result;
						Log.i("String111", info);
						JSONObject jsonObject = JSON.parseObject(info);
						JSONArray json = jsonObject.getJSONArray("data");
						// getIntValue yields 0 when status is absent, so only an explicit 3 or 9
						// triggers the redirect below.
						int status = jsonObject.getIntValue("status");
						String msg = jsonObject.getString("msg");
						Log.i("1111111", msg + status);
						// Status 3 and 9 run identical steps: "login" is set to 9 with a
						// synchronous commit, MainActivity starts and this screen finishes. No
						// return follows, so data is still processed.
						if (status == 3) {
							Toast.makeText(FengGeActivity.this, msg, Toast.LENGTH_LONG).show();
							SharedPreferences sp = FengGeActivity.this
									.getSharedPreferences("YPZP",
											MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent logintent = new Intent(FengGeActivity.this,
									MainActivity.class);
							FengGeActivity.this.startActivity(logintent);
							FengGeActivity.this.finish();
						}
						if (status == 9) {
							Toast.makeText(FengGeActivity.this, msg, Toast.LENGTH_LONG).show();
							SharedPreferences sp = FengGeActivity.this
									.getSharedPreferences("YPZP",
											MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent logintent = new Intent(FengGeActivity.this,
									MainActivity.class);
							FengGeActivity.this.startActivity(logintent);
							FengGeActivity.this.finish();
						}
						// With no data key, nothing is added and no adapter is set, leaving the
						// list blank.
						if (json != null) {
							List<StyleModle> model = JSON.parseArray(
									json.toJSONString(), StyleModle.class);
							stylelist.addAll(model);
							myadapter = new StyleAdapter(FengGeActivity.this,
									stylelist);
							listview.setAdapter(myadapter);
							myadapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A transport failure only logs and shows a toast; the list stays empty
						// and nothing retries.
						Log.i("aaaaaaa", arg1 + "" + arg0.getExceptionCode());
						Toast.makeText(FengGeActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.fengge_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Checked on each tap. Offline, the user stays on this list and sees the toast
				// instead of opening the next level.
				if (WebUtils.isNetworkAvailable(FengGeActivity.this)) {
					Intent in = new Intent(FengGeActivity.this,
							FengGe2Activity.class);
					StyleModle data = (StyleModle) stylelist.get(position);
					String styleid = data.getId();
					Bundle bundle = new Bundle();
					// FengGe2Activity reads this exact "ID" key from its extras, so the key names
					// must match.
					bundle.putString("ID", styleid);
					in.putExtras(bundle);
					FengGeActivity.this.startActivity(in);
				} else {
					Toast.makeText(FengGeActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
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
