/*
 * Loads a list of models from the server for the id passed in by the caller, and returns the name
 * and id of the row the user picks. onCreate reads the saved phone, token and login time from the
 * "YPZP" preferences and the "ID" and "flag" extras. It then runs initView before getData, so the
 * list view exists when the asynchronous callback fills it. The rows sit in modList, which the
 * adapter and the click handler share, so a clicked position points straight at its list entry. A
 * reply with status 3 or 9 sets the stored login value to 9 and opens MainActivity.
 */
package com.example.ypzp;

import android.content.Context;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class XingHaoChooseActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout back;
	private ListView listview;
	/**
	 * Only getData fills this raw list, with parsed StyleModle objects. The click handler casts
	 * entries back to StyleModle, so nothing else may be added.
	 */
	private List modList = new ArrayList();
	private HttpUtils httpUtils;
	private StyleAdapter myadapter;
	/**
	 * 存储用户信息的
	 */
	private SharedPreferences sp;
	/**
	 * 全局变量 user 手机号
	 */
	private String user;
	/**
	 * 全局变量token验证登陆
	 */
	private String token;

	/**
	 * 登陆时间
	 */
	private String logintime;
	/**
	 * 传过来的数据
	 */
	private String id;
	/**
	 * 
	 * 判断是到哪个界面
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xing_hao_choose);
		YPZPApplication.getInstance().addActivity(this);
		httpUtils = new HttpUtils();
		sp = XingHaoChooseActivity.this.getSharedPreferences("YPZP",
				Context.MODE_PRIVATE);
		// Missing keys fall back to empty strings, so the request is still sent, with blank
		// values.
		user = sp.getString("phone", "");
		token = sp.getString("token", "");
		logintime = sp.getString("logintime", "");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must supply extras containing "ID". getInt returns 0 when "flag" is absent,
		// and 0 makes row clicks do nothing.
		id = bundle.getString("ID");
		flag = bundle.getInt("flag");
		initView();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("logintime", logintime);
		params.addBodyParameter("id", id);
		// The stored token is DES-encrypted with a fixed key and then URL-encoded before it is
		// sent as a body parameter.
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "CHANGEME")));
		String url = "https://shop.example/App/Index/model";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the error message and exception code are logged and a network
						// warning is shown; the list stays empty.
						Log.i("aaaaaaa",
								msg + error.getExceptionCode() + "");
						Toast.makeText(XingHaoChooseActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG)
								.show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						// A body that is not a JSON object is rejected here with the same warning
						// toast, before any parsing.
						if (!JSON.isValidObject(jsonString)) {
							Toast.makeText(XingHaoChooseActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
							return;
						}
						JSONObject jsonObject = JSON
								.parseObject(jsonString);
						JSONArray jsonArray = jsonObject
								.getJSONArray("data");
						// getIntValue gives 0 when "status" is missing, so neither logout branch
						// runs for such a reply.
						int status = jsonObject.getIntValue("status");
						String msg = jsonObject.getString("msg");
						Log.i("1111111", msg + status);
						if (status == 3) {
							Toast.makeText(XingHaoChooseActivity.this, msg, Toast.LENGTH_LONG)
									.show();

							SharedPreferences sharedPreferences = XingHaoChooseActivity.this
									.getSharedPreferences("YPZP",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							// commit writes synchronously, so the login value of 9 is saved before
							// MainActivity starts.
							editor.putInt("login", 9);

							editor.commit();
							Intent logintent = new Intent(
									XingHaoChooseActivity.this,
									MainActivity.class);
							startActivity(logintent);
							finish();

						}
						if (status == 9) {
							Toast.makeText(XingHaoChooseActivity.this, msg, Toast.LENGTH_LONG)
									.show();

							SharedPreferences sharedPreferences = XingHaoChooseActivity.this
									.getSharedPreferences("YPZP",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putInt("login", 9);

							editor.commit();
							Intent logintent = new Intent(
									XingHaoChooseActivity.this,
									MainActivity.class);
							startActivity(logintent);
							finish();

						}
						// Parsed items are appended to modList rather than replacing it. A new
						// adapter is built over the whole list for each reply.
						if (jsonArray != null) {
							List<StyleModle> list = JSON.parseArray(
									jsonArray.toJSONString(), StyleModle.class);
							modList.addAll(list);
							myadapter = new StyleAdapter(
									XingHaoChooseActivity.this, modList);
							listview.setAdapter(myadapter);
							myadapter.notifyDataSetChanged();
						}

					}
				});
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.modle_listview);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flag 1 returns result code 2 and flag 2 returns result code 3; both put the
				// row's name under "title" and its id under "id". For example, with flag 2,
				// tapping row 0 sets result 3 with row 0's name and id, then closes the screen.
				if (flag == 1) {
					StyleModle data = (StyleModle) modList.get(position);
					String title = data.getName();
					String xinghaoid = data.getId();
					Intent i = new Intent();
					i.putExtra("title", title);
					i.putExtra("id", xinghaoid);
					XingHaoChooseActivity.this.setResult(2, i);
					XingHaoChooseActivity.this.finish();
				}
				if (flag == 2) {
					StyleModle data = (StyleModle) modList.get(position);
					String title = data.getName();
					String xinghaoid = data.getId();
					Intent i = new Intent();
					i.putExtra("title", title);
					i.putExtra("id", xinghaoid);
					XingHaoChooseActivity.this.setResult(3, i);
					XingHaoChooseActivity.this.finish();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled. It finishes without setting a result, so the caller
		// receives RESULT_CANCELED.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

}
