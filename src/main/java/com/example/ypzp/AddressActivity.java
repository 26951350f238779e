/*
 * Lists the user's saved addresses from the server, using the credentials stored in the "YPZP"
 * preferences, with pull-down refresh. Opened with flag 2, a tapped row is returned to the caller
 * as a result instead of being ignored. Each reload clears the list before refetching. Reloads
 * happen on restart, on pull-down, and when the adapter sends message 1 through the handler. A
 * status of 3 or 9 sets the "login" preference to 9 and sends the user to MainActivity.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.adapter.AddressAdapter;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.modle.AddressModle;
import com.example.ypzp.utils.DesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<View>, View.OnClickListener {
	// 地址列表
	private List<AddressModle> addresslist = new ArrayList<AddressModle>();
	private Handler handler;
	private HttpUtils httpUtils;
	private RelativeLayout back;
	private int flag;
	private Button addressadd_bt;
	private AddressAdapter myadapter;
	private PullToRefreshListView listview;
	private String user;
	private String logintime;
	private String token;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		// 加入到Application的集合
		YPZPApplication.getInstance().addActivity(this);
		httpUtils = new HttpUtils();
		sp = getSharedPreferences("YPZP", MODE_PRIVATE);
		user = sp.getString("phone", "");
		token = sp.getString("token", "");
		logintime = sp.getString("logintime", "");
		initView();
		// 传递标示符(=2 时，点击条目返回所选地址)
		flag = this.getIntent().getExtras().getInt("flag");
		// The handler is passed to each new AddressAdapter; a message with what == 1 clears the
		// list and fetches it again.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 刷新列表
					addresslist.clear();
					getData();
					break;
				}
			}
		};
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		addressadd_bt = (Button) findViewById(R.id.addressadd_bt);
		addressadd_bt.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.address_listview);
		// No adapter exists yet, so myadapter is still null here. A new adapter is built and set
		// on every successful response.
		listview.setAdapter(myadapter);
		listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (flag == 2) {
							// The pull-to-refresh list counts its header row as position 0, so
							// position 1 maps to addresslist index 0.
							AddressModle data = addresslist.get(position - 1);
							// The returned title joins province, city, county and street with no
							// separator, and it goes back with the address id as a string under
							// result code 4.
							String title = data.getProvince() + data.getCity()
									+ data.getCounty() + data.getAddress();
							String aid = String.valueOf(data.getAid());
							Intent i = new Intent();
							i.putExtra("title", title);
							i.putExtra("id", aid);
							setResult(4, i);
							finish();
						}
					}
				});
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		String url = "https://shop.example/App/Index/address";
		params.addBodyParameter("user", user);
		params.addBodyParameter("logintime", logintime);
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "YOUR_KEY")));
		Log.i("url", url);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa", arg1 + arg0.getExceptionCode() + "");
						Toast toast = Toast.makeText(AddressActivity.this,
								"您当前的网络不稳定", Toast.LENGTH_LONG);
						toast.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						JSONObject jsonObject = JSON.parseObject(jsonString);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// getIntValue gives 0 when "status" is absent, so such a reply skips both
						// logout branches.
						int status = jsonObject.getIntValue("status");
						String msg = jsonObject.getString("msg");
						Log.i("1111111", msg + status);
						if (status == 3) {
							Toast toast = Toast.makeText(AddressActivity.this,
									msg, Toast.LENGTH_LONG);
							toast.show();
							SharedPreferences sharedPreferences = getSharedPreferences(
									"YPZP", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent logintent = new Intent(AddressActivity.this,
									MainActivity.class);
							startActivity(logintent);
							finish();
						}
						if (status == 9) {
							Toast toast = Toast.makeText(AddressActivity.this,
									msg, Toast.LENGTH_LONG);
							toast.show();
							SharedPreferences sharedPreferences = getSharedPreferences(
									"YPZP", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent logintent = new Intent(AddressActivity.this,
									MainActivity.class);
							startActivity(logintent);
							finish();
						}
						// The data array is processed whenever it is present, even after a logout
						// branch. Each success sets a new adapter over the same list, allows
						// pull-down only, re-registers the refresh listener, and calls
						// onRefreshComplete to end any running refresh indicator.
						if (jsonArray != null) {
							List<AddressModle> list = JSON.parseArray(
									jsonArray.toJSONString(), AddressModle.class);
							addresslist.addAll(list);
							myadapter = new AddressAdapter(AddressActivity.this,
									addresslist, token, user, handler,
									logintime);

							listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
								@Override
								public void onPullDownToRefresh(
										PullToRefreshBase refreshView) {
									// 下拉刷新
									addresslist.clear();
									getData();
								}

								@Override
								public void onPullUpToRefresh(
										PullToRefreshBase refreshView) {
									// 上拉加载

								}

							});
							listview.setAdapter(myadapter);
							myadapter.notifyDataSetChanged();
							listview.onRefreshComplete();
						}
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		addresslist.clear();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;
		case R.id.addressadd_bt:
			Intent intent = new Intent(this, AddAddressActivity.class);
			Bundle bundle = new Bundle();
			// An id of 0 opens AddAddressActivity in add mode with empty fields.
			bundle.putInt("id", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {

	}

}
