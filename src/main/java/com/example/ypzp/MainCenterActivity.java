/*
 * Shows a member's main screen. onCreate reads the saved login data from the YPZP preferences and
 * sets up menu rows whose visibility depends on the stored login flag. It then builds a
 * full-screen popup holding a pull-to-refresh list and sends requests for a login count, a summary
 * and the first list page. The summary fills the nickname, the member count shown both on screen
 * and in the popup, and a message badge, while list pages append to a list that backs the adapter.
 * Status 3 or 9 in the summary or list response, the logout row and status 1 from quit all store
 * login 9, open MainActivity and finish this screen.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.adapter.SecondlistAdapter;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.modle.SecondlistModle;
import com.example.ypzp.utils.DesUtil;
import com.example.ypzp.utils.WebUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements OnRefreshListener2 itself, but the list uses a separate anonymous listener registered
 * in initPopu.
 */
public class MainCenterActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2<View> {
	private SecondlistAdapter myadapter;
	private PullToRefreshListView listview;
	private TextView number, number2;
	private RelativeLayout uplevel;
	private RelativeLayout zaixianlayout;
	private RelativeLayout jilulayout;
	private RelativeLayout numberlayout;
	private PopupWindow popuwindow;
	private RelativeLayout guanbiimage;
	private View popview1;
	private RelativeLayout yangbanlayout;
	private RelativeLayout fenggelayout;
	private RelativeLayout shouhuolayout;
	private RelativeLayout tuichulayout;
	private RelativeLayout bizhilayout;
	private View line;
	/**
	 * Rows for the popup list, passed to the adapter in initPopu. getDataList appends to it, and
	 * pull-down and onResume clear it. Each change is followed by notifyDataSetChanged so the
	 * adapter redraws.
	 */
	private List listlist = new ArrayList<SecondlistModle>();
	/**
	 * Number of the last list page requested, starting at 1. Pull-up increments it before the
	 * request, and a failed request sets it back to one less than the page asked for.
	 */
	private int page = 1;
	private TextView name_text;
	private ImageView msgimage;
	private HttpUtils httpUtils;
	private RelativeLayout beizhulayout;
	private LinearLayout gonelayout;
	/**
	 * Stored login flag. When it is 2, initView hides gonelayout, beizhulayout and numberlayout;
	 * when it is 1, it hides uplevel. Any other value, including the default 0, hides nothing.
	 */
	private int flag;
	private String user, token, logintime;
	private SharedPreferences sp;
	private TextView text1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_center);
		YPZPApplication.getInstance().addActivity(this);
		httpUtils = new HttpUtils();
		// The saved values must be loaded before initView, which reads flag and user, and before
		// the requests, which send user, token and logintime.
		sp = getSharedPreferences("YPZP", MODE_PRIVATE);// 是否登陆过了
		flag = sp.getInt("login", 0);
		user = sp.getString("phone", "");
		token = sp.getString("token", "");
		logintime = sp.getString("logintime", "");
		// initPopu must run before the requests return, because the summary callback writes
		// number2 and the list callback uses listview and myadapter, all created there.
		initView();
		initPopu();
		putNum();
		getData();
	}

	/**
	 * Posts only the user to the login-count endpoint and just logs the outcome; the response is
	 * not parsed and nothing on screen changes.
	 */
	private void putNum() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		httpUtils.send(HttpMethod.POST, "https://api.example/App/Index/loginnum", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa111111", arg1 + arg0.getExceptionCode());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String1111111", jsonString);
					}
				});
	}

	/**
	 * Looks up the menu rows and registers this activity as their click listener, so onClick
	 * dispatches them by view id. name_text shows the stored phone value, while text1 is later
	 * filled by getData or the NameActivity result.
	 */
	private void initView() {
		text1 = (TextView) findViewById(R.id.text1);
		text1.setOnClickListener(this);
		gonelayout = (LinearLayout) findViewById(R.id.gonelayout);
		if (flag == 2) {
			gonelayout.setVisibility(View.GONE);
		}
		line = findViewById(R.id.line);
		numberlayout = (RelativeLayout) findViewById(R.id.numberlayout);
		numberlayout.setOnClickListener(this);
		beizhulayout = (RelativeLayout) findViewById(R.id.beizhulayout);
		if (flag == 2) {
			beizhulayout.setVisibility(View.GONE);
		}
		if (flag == 2) {
			numberlayout.setVisibility(View.GONE);
		}
		uplevel = (RelativeLayout) findViewById(R.id.uplevel);
		uplevel.setOnClickListener(this);
		if (flag == 1) {
			uplevel.setVisibility(View.GONE);
		}
		zaixianlayout = (RelativeLayout) findViewById(R.id.zaixianlayout);
		zaixianlayout.setOnClickListener(this);
		jilulayout = (RelativeLayout) findViewById(R.id.dingdanlayout);
		jilulayout.setOnClickListener(this);
		shouhuolayout = (RelativeLayout) findViewById(R.id.shouhuolayout);
		shouhuolayout.setOnClickListener(this);
		fenggelayout = (RelativeLayout) findViewById(R.id.fenggelayout);
		fenggelayout.setOnClickListener(this);
		bizhilayout = (RelativeLayout) findViewById(R.id.bizhilayout);
		bizhilayout.setOnClickListener(this);
		tuichulayout = (RelativeLayout) findViewById(R.id.tuichulayout);
		tuichulayout.setOnClickListener(this);
		yangbanlayout = (RelativeLayout) findViewById(R.id.yangbanlayout);
		yangbanlayout.setOnClickListener(this);
		msgimage = (ImageView) findViewById(R.id.msgimage);
		number = (TextView) findViewById(R.id.number);
		name_text = (TextView) findViewById(R.id.name_text);
		name_text.setText(user);
	}

	/**
	 * Inflates the popup layout into a PopupWindow that matches the parent in both dimensions. The
	 * pull-to-refresh list inside it pages through getDataList.
	 */
	private void initPopu() {
		popview1 = LayoutInflater.from(this).inflate(
				R.layout.popu_main_listview, null);
		popuwindow = new PopupWindow(popview1, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		guanbiimage = (RelativeLayout) popview1.findViewById(R.id.guanbiimage);
		listview = (PullToRefreshListView) popview1.findViewById(R.id.listView);
		number2 = (TextView) popview1.findViewById(R.id.numbertext);
		myadapter = new SecondlistAdapter(this, listlist);
		listview.setAdapter(myadapter);
		listview.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clears the rows before resetting page, so page 1 replaces the old rows instead
				// of being appended after them.
				listlist.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				getDataList(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Advances the page before requesting. For example, after page 2 has loaded, a
				// pull-up asks for page 3, and if that fails page goes back to 2.
				page++;
				getDataList(page);

			}

		});
		guanbiimage.setOnClickListener(this);
		// Focusable lets the popup take key events such as back. The background drawable is set
		// together with outside-touchable so that touches outside the window can dismiss it.
		popuwindow.setFocusable(true);
		popuwindow.setOutsideTouchable(true);
		popuwindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Dispatches clicks by view id. The upgrade, style, wallpaper, online-pay and sample rows
	 * first check WebUtils.isNetworkAvailable and show a network-unstable toast instead of opening
	 * their screen. The name, address, order and logout rows open without that check.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.text1:
			Intent intentname = new Intent(this, NameActivity.class);
			// Request code 9 is matched in onActivityResult, which also requires result code 9
			// before reading the title extra.
			startActivityForResult(intentname, 9);
			break;
		case R.id.uplevel:
			if (WebUtils.isNetworkAvailable(this)) {
				Intent intentzaixian = new Intent(MainCenterActivity.this,
						ActivateChooseActivity.class);
				startActivity(intentzaixian);
			} else {
				Toast.makeText(this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.numberlayout:
			// Shows the popup below the line view. Its rows come from onResume and pull refreshes,
			// not from this click.
			popuwindow.showAsDropDown(line);

			break;
		case R.id.fenggelayout:
			if (WebUtils.isNetworkAvailable(this)) {
				Intent intentfengge = new Intent(MainCenterActivity.this,
						FengGeActivity.class);
				startActivity(intentfengge);
			} else {
				Toast.makeText(this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bizhilayout:
			if (WebUtils.isNetworkAvailable(this)) {
				Intent intentfengge = new Intent(MainCenterActivity.this,
						BizhiActivity.class);
				startActivity(intentfengge);
			} else {
				Toast.makeText(this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.shouhuolayout:
			Intent intentaddress = new Intent(MainCenterActivity.this,
					AddressActivity.class);
			Bundle bundle = new Bundle();
			// AddressActivity receives flag 1 in its extras.
			bundle.putInt("flag", 1);
			intentaddress.putExtras(bundle);
			startActivity(intentaddress);
			break;
		case R.id.zaixianlayout:
			if (WebUtils.isNetworkAvailable(this)) {
				Intent intentzaixian = new Intent(MainCenterActivity.this,
						PayOLActivity.class);
				startActivity(intentzaixian);
			} else {
				Toast.makeText(this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.dingdanlayout:
			intent = new Intent(MainCenterActivity.this,
					OrderJiLuActivity.class);
			startActivity(intent);
			break;
		case R.id.yangbanlayout:
			if (WebUtils.isNetworkAvailable(this)) {
				Intent intentfengge = new Intent(MainCenterActivity.this,
						YangBanActivity.class);
				startActivity(intentfengge);
			} else {
				Toast.makeText(this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tuichulayout:

			SharedPreferences sharedPreferences = getSharedPreferences("YPZP",
					MODE_PRIVATE); // 私有数据
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			// Logout is local only: login 9 is written with commit, so it is stored before
			// MainActivity starts, and then this screen finishes.
			editor.putInt("login", 9);
			editor.commit();// 提交修改
			Intent logintent = new Intent(MainCenterActivity.this,
					MainActivity.class);
			startActivity(logintent);
			finish();
			break;
		case R.id.guanbiimage:
			popuwindow.dismiss();

			break;

		default:
			break;
		}
	}

	/**
	 * Requests one list page with the user, the page, the login time and the token, which is
	 * encrypted by DesUtil and then URL-encoded. Status 3 or 9 shows the server message, stores
	 * login 9 and returns to MainActivity. Whatever the outcome, onRefreshComplete is called to
	 * end the pull indicator.
	 */
	private void getDataList(int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("p", page + "");
		params.addBodyParameter("logintime", logintime);
		Log.i("page", page + "");
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "YOUR_KEY")));
		httpUtils.send(HttpMethod.POST, "https://api.example/App/Index/secondlist", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa", arg1 + arg0.getExceptionCode());
						Toast.makeText(MainCenterActivity.this, "您当前的网络不稳定",
								Toast.LENGTH_LONG).show();
						// Uses the page parameter, not the field, so the field becomes one less
						// than the failed page. A failed page 1 leaves it at 0, and the next
						// pull-up asks for page 1 again.
						MainCenterActivity.this.page = page - 1;
						listview.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						JSONObject jsonObject = JSON
								.parseObject(jsonString);
						// fastjson's getIntValue yields 0 when status is absent, so a missing
						// status matches neither branch below.
						int status = jsonObject.getIntValue("status");
						String msg = jsonObject.getString("msg");
						Log.i("1111111", msg + status );
						if (status == 3) {
							Toast.makeText(MainCenterActivity.this, msg,
									Toast.LENGTH_LONG).show();
							SharedPreferences sharedPreferences = getSharedPreferences(
									"YPZP", MODE_PRIVATE); // 私有数据
							SharedPreferences.Editor editor = sharedPreferences
									.edit();// 获取编辑器
							editor.putInt("login", 9);
							editor.commit();// 提交修改
							Intent logintent = new Intent(
									MainCenterActivity.this, MainActivity.class);
							startActivity(logintent);
							finish();
						}
						
						if (status == 9) {
							Toast.makeText(MainCenterActivity.this, msg,
									Toast.LENGTH_LONG).show();
							SharedPreferences sharedPreferences = getSharedPreferences(
									"YPZP", MODE_PRIVATE); // 私有数据
							SharedPreferences.Editor editor = sharedPreferences
									.edit();// 获取编辑器
							editor.putInt("login", 9);
							editor.commit();// 提交修改
							Intent logintent = new Intent(
									MainCenterActivity.this, MainActivity.class);
							startActivity(logintent);
							finish();

						}
						// A missing data array leaves the rows unchanged. When rows do arrive,
						// they are appended and the mode is set to BOTH, enabling both pull-down
						// and pull-up.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						if (jsonArray != null) {
							List<SecondlistModle> list = JSON.parseArray(
									jsonArray.toJSONString(),
									SecondlistModle.class);

							listlist.addAll(list);
							listview.setMode(Mode.BOTH);
							myadapter.notifyDataSetChanged();
						}
						listview.onRefreshComplete();
					}
				});
	}

	/**
	 * Posts the user and the encrypted token. Whenever the response parses, the server message is
	 * toasted; only status 1 stores login 9 and returns to MainActivity.
	 */
	private void quit() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "YOUR_KEY")));
		httpUtils.send(HttpMethod.POST, "https://api.example/App/Index/quit", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa", arg1 + arg0.getExceptionCode());
						Toast.makeText(MainCenterActivity.this, "您当前的网络不稳定",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						org.json.JSONObject jsonobject;
						try {
							jsonobject = new org.json.JSONObject(jsonString);
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");
							Toast.makeText(MainCenterActivity.this, msg,
									Toast.LENGTH_LONG).show();
							if (status == 1) {
								SharedPreferences sharedPreferences = getSharedPreferences(
										"YPZP", MODE_PRIVATE); // 私有数据
								SharedPreferences.Editor editor = sharedPreferences
										.edit();// 获取编辑器
								editor.putInt("login", 9);
								editor.commit();// 提交修改
								Intent logintent = new Intent(
										MainCenterActivity.this,
										MainActivity.class);
								startActivity(logintent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Nickname from the latest summary response, read before the status checks.
	 */
	private String name;
	private String TAG="1111";

	/**
	 * Fetches the summary with the user, the encrypted token and the login time. A JSONException
	 * from a missing status or msg skips every UI update in this callback.
	 */
	private void getData() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "YOUR_KEY")));
		params.addBodyParameter("logintime", logintime);
		httpUtils.send(HttpMethod.POST, "https://api.example/App/Index/secondnum", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa", arg1 + arg0.getExceptionCode());
						Toast.makeText(MainCenterActivity.this, "您当前的网络不稳定",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						org.json.JSONObject jsonobject;
						try {
							jsonobject = new org.json.JSONObject(jsonString);
							// optInt reads a missing memberread as 0, so the message image is
							// hidden unless the value is exactly 1.
							final int memberread = jsonobject
									.optInt("memberread");
							// A missing membernum becomes an empty string and shows as "()". A
							// value of 12 shows as "(12)" in both count labels.
							String membernum = jsonobject
									.optString("membernum");
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");
							name = jsonobject.optString("nicname");
							if (status == 3) {
								Toast.makeText(MainCenterActivity.this, msg,
										Toast.LENGTH_LONG).show();
								SharedPreferences sharedPreferences = getSharedPreferences(
										"YPZP", MODE_PRIVATE); // 私有数据
								SharedPreferences.Editor editor = sharedPreferences
										.edit();// 获取编辑器
								editor.putInt("login", 9);
								editor.commit();// 提交修改
								Intent logintent = new Intent(
										MainCenterActivity.this,
										MainActivity.class);
								startActivity(logintent);
								finish();
							}
							if (status == 9) {
								Toast.makeText(MainCenterActivity.this, msg,
										Toast.LENGTH_LONG).show();
								SharedPreferences sharedPreferences = getSharedPreferences(
										"YPZP", MODE_PRIVATE); // 私有数据
								SharedPreferences.Editor editor = sharedPreferences
										.edit();// 获取编辑器
								editor.putInt("login", 9);
								editor.commit();// 提交修改
								Intent logintent = new Intent(
										MainCenterActivity.this,
										MainActivity.class);
								startActivity(logintent);
								finish();
							}
							// optString returns an empty string for a missing nicname, so in that
							// case text1 keeps its current text.
							if (!name.equals("")) {
								text1.setText(name);
							}
							number.setText("(" + membernum + ")");
							number2.setText("(" + membernum + ")");

							if (memberread == 1) {
								msgimage.setVisibility(View.VISIBLE);
							} else {
								msgimage.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart called.");
	}

	/**
	 * Each resume requests the summary again and reloads the list from page 1: rows are cleared
	 * first and page is reset inside the call, so the first response starts the list fresh.
	 * Because onResume also follows onCreate, the summary is requested from both at startup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
		listlist.clear();
		myadapter.notifyDataSetChanged();
		getDataList(page = 1);
		Log.i(TAG, "onResume called.");
	}

	/**
	 * The list's pull events go to the anonymous listener from initPopu, so these interface
	 * methods leave the list unaffected.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
	}

	/**
	 * Rereads user and token into locals from the preferences instead of using the fields, then
	 * posts them. On status 3 it shows the message and opens LoginChooseActivity, and unlike the
	 * other handlers it leaves the login flag unchanged.
	 */
	private void fuwuma() {
		SharedPreferences sp = getSharedPreferences("YPZP", MODE_PRIVATE);// 是否登陆过了
		String user = sp.getString("phone", "");
		String token = sp.getString("token", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		Log.i("11111111", user);
		Log.i("1112222", "https://api.example/App/Index/checktime");
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "YOUR_KEY")));
		httpUtils.send(HttpMethod.POST, "https://api.example/App/Index/checktime", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa", arg1 + arg0.getExceptionCode());
						Toast.makeText(MainCenterActivity.this, "您当前的网络不稳定",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						org.json.JSONObject jsonobject;
						try {
							jsonobject = new org.json.JSONObject(jsonString);
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");
							if (status == 3) {
								Toast.makeText(MainCenterActivity.this, msg,
										Toast.LENGTH_LONG).show();
								Intent logintent = new Intent(
										MainCenterActivity.this,
										LoginChooseActivity.class);
								startActivity(logintent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair request 9 and result 9 copies the returned title into text1; any other
		// result leaves the screen unchanged.
		if (requestCode == 9 && resultCode == 9) {
			String title = data.getStringExtra("title");
			text1.setText(title);
		}
	}
}
