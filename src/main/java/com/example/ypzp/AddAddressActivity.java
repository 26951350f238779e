/*
 * Form for adding a new shipping address or editing an existing one, posted to the server with the
 * user's stored credentials. onCreate reads "phone", "token" and "logintime" from the "YPZP"
 * preferences and the intent's "id", where 0 means add and any other value means edit with
 * prefilled fields. The region is picked in a popup of three wheels. Changing the province
 * cascades through updateCities into updateAreas, and the confirm button copies the combined names
 * into the address text. Submitting validates the fields in order, then addaddress sends them and
 * reacts to the response status.
 */
package com.example.ypzp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wheel.widget.OnWheelChangedListener;
import com.example.wheel.widget.WheelView;
import com.example.wheel.widget.adapters.ArrayWheelAdapter;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.utils.DesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener, OnWheelChangedListener {

	private RadioButton morenBt;
	private View line11;
	private PopupWindow popuWindow1;
	private RelativeLayout addresslayout;
	private View popview1;
	private RelativeLayout back;
	private TextView address;
	private TextView title;
	private EditText address2;
	private EditText phoneet;
	private EditText nameet;
	/**
	 * 0 while adding; otherwise the id of the edited address, sent as "id" in the request.
	 */
	private int id;
	/**
	 * Default-address marker sent as "default": 1 is default, 0 is not. It starts from the
	 * "defaulta" extra when editing and is toggled by morenBt.
	 */
	private int flag = 0;
	private String rename;
	private String rephone;
	private String readdress2;
	private String readdress;
	private String phoneStr;
	private String nameStr;
	private String address2Str;
	private String addressStr;
	private String user;
	private String logintime;
	private String token;
	private HttpUtils httpUtils;
	private Button address_sure_bt;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
	private InputMethodManager manager;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		YPZPApplication.getInstance().addActivity(this);
		httpUtils = new HttpUtils();
		sp = getSharedPreferences("YPZP", MODE_PRIVATE);
		user = sp.getString("phone", "");
		token = sp.getString("token", "");
		logintime = sp.getString("logintime", "");
		// 接收前一个页面的状态（Id == 0 标示新增收货地址），反之 编辑收货地址
		Bundle bundle = getIntent().getExtras();
		// The caller must supply an extras bundle holding "id"; AddressActivity passes 0 to open
		// this form in add mode.
		id = bundle.getInt("id");
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (id != 0) {
			flag = bundle.getInt("defaulta");
			rename = bundle.getString("name");
			rephone = bundle.getString("phone");
			readdress = bundle.getString("address");
			readdress2 = bundle.getString("address2");
		}
		initView();
		initpopu();
		setUpData();
		// This runs after setUpData because setting up the wheels overwrites the current province,
		// city and district names with each wheel's first entries. Restoring the saved names here
		// keeps the stored region when the user edits without reopening the popup; any later wheel
		// change replaces them again.
		if (id != 0) {
			// 编辑时保留已保存的地区，直到重新选择
			mCurrentProviceName = bundle.getString("province");
			mCurrentCityName = bundle.getString("city");
			mCurrentDistrictName = bundle.getString("county");
		}
	}

	/**
	 * A touch-down that reaches the activity hides the soft keyboard if a focused view has a
	 * window token; both branches still return the superclass result, so other touch handling is
	 * unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时隐藏软键盘
			if ((getCurrentFocus() != null)
					&& (getCurrentFocus().getWindowToken() != null))
				this.manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_UP:
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The three wheels report to onChanged, and the confirm button goes through onClick. A
	 * focusable PopupWindow with a background drawable and outside touches enabled is dismissed by
	 * a tap outside it or by the back key.
	 */
	private void initpopu() {
		popview1 = LayoutInflater.from(this).inflate(
				R.layout.popu_address_write, null);
		mViewProvince = (WheelView) popview1.findViewById(R.id.id_province);
		mViewCity = (WheelView) popview1.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) popview1.findViewById(R.id.id_district);
		mBtnConfirm = (Button) popview1.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		popuWindow1 = new PopupWindow(popview1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popuWindow1.setFocusable(true);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setBackgroundDrawable(new BitmapDrawable());
	}

	// 初始化布局
	private void initView() {
		line11 = findViewById(R.id.line11);
		morenBt = (RadioButton) findViewById(R.id.morenBt);
		morenBt.setOnClickListener(this);
		addresslayout = (RelativeLayout) findViewById(R.id.addresslayout);
		addresslayout.setOnClickListener(this);
		address = (TextView) findViewById(R.id.address);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		address2 = (EditText) findViewById(R.id.address2);
		phoneet = (EditText) findViewById(R.id.phoneet);
		nameet = (EditText) findViewById(R.id.nameet);
		address_sure_bt = (Button) findViewById(R.id.address_sure_bt);
		address_sure_bt.setOnClickListener(this);
		// In edit mode, the title changes and the fields are prefilled. A flag of 1 checks
		// morenBt, 0 unchecks it, and any other value leaves the layout's own state.
		if (id != 0) {
			title = (TextView) findViewById(R.id.title);
			title.setText("编辑收货地址");
			if (flag == 1) {
				morenBt.setChecked(true);
			}
			if (flag == 0) {
				morenBt.setChecked(false);
			}
			address2.setText(readdress2);
			phoneet.setText(rephone);
			nameet.setText(rename);
			address.setText(readdress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;
		// (选择地址)
		case R.id.addresslayout:
			if (!popuWindow1.isShowing()) {
				// The popup opens under line11, shifted up by one pixel; a second tap on the
				// region row closes it.
				popuWindow1.showAsDropDown(line11, 0, -1);
			} else {
				popuWindow1.dismiss();
			}
			break;
		// (设置默认)
		case R.id.morenBt:
			// The check state is set explicitly from flag on every tap, so each tap toggles it. A
			// RadioButton on its own does not uncheck itself when clicked again.
			if (flag == 0) {
				flag = 1;
				morenBt.setChecked(true);
			} else {
				flag = 0;
				morenBt.setChecked(false);
			}
			break;
		// (确定按钮)
		case R.id.address_sure_bt:
			// The checks run in order: name, phone, region, street. Only the first empty field
			// gets focus and an error, and the request is sent only when all four pass. The region
			// check compares against the placeholder text, which stays until the popup's confirm
			// button is used.
			phoneStr = phoneet.getText().toString().trim();
			nameStr = nameet.getText().toString().trim();
			address2Str = address2.getText().toString().trim();
			addressStr = address.getText().toString().trim();
			if (nameStr == null || "".equals(nameStr)) {
				nameet.requestFocus();
				nameet.setError(Html
						.fromHtml("<font color=\"#4A5E78\">收货人不能为空</font>"));
			} else if (phoneStr == null || "".equals(phoneStr)) {
				phoneet.requestFocus();
				phoneet.setError(Html
						.fromHtml("<font color=\"#4A5E78\">手机号不能为空</font>"));
			} else if (addressStr.equals("请选择收货地区")) {
				Toast toast = Toast.makeText(this, "请选择收货地区",
						Toast.LENGTH_LONG);
				toast.show();

			} else if (address2Str == null || "".equals(address2Str)) {
				address2.requestFocus();
				address2.setError(Html
						.fromHtml("<font color=\"#4A5E78\">街道地址不能为空</font>"));
			} else {
				addaddress();
			}
			break;
		case R.id.btn_confirm:
			popuWindow1.dismiss();
			// The names are joined with no separator, so a province "A", city "B" and district "C"
			// display as "ABC".
			address.setText(mCurrentProviceName + mCurrentCityName
					+ mCurrentDistrictName);
			break;

		}
	}

	// 添加地址
	private void addaddress() {
		// The province, city and county come from the current wheel names, not from the address
		// TextView. The token is DES-encrypted with the key and then URL-encoded before being
		// added as a body parameter.
		RequestParams params = new RequestParams();
		String url = "https://shop.example/App/Index/addaddress";
		params.addBodyParameter("user", user);
		params.addBodyParameter("logintime", logintime);
		params.addBodyParameter("id", "" + id);
		params.addBodyParameter("name", nameStr);
		params.addBodyParameter("tel", phoneStr);
		params.addBodyParameter("default", flag + "");
		Log.i("flag", flag + "");
		params.addBodyParameter("address", address2Str);
		Log.i("flag22", address2Str + "");
		params.addBodyParameter("province", mCurrentProviceName);
		params.addBodyParameter("city", mCurrentCityName);
		params.addBodyParameter("county", mCurrentDistrictName);
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "YOUR_KEY")));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa",
								arg1 + arg0.getExceptionCode() + "");
						Toast toast = Toast.makeText(AddAddressActivity.this,
								"您当前的网络不稳定", Toast.LENGTH_LONG);
						toast.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						try {
							JSONObject jsonobject = new JSONObject(jsonString);
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");
							Toast toast = Toast.makeText(
									AddAddressActivity.this, msg,
									Toast.LENGTH_LONG);
							toast.show();
							// Statuses 3 and 9 take the same path: set the "login" preference to
							// 9, open MainActivity and close this form. Status 9 also shows a
							// second toast with the same message. Status 1 just closes the form;
							// any other status leaves it open after the toast.
							if (status == 3) {
								SharedPreferences sharedPreferences = getSharedPreferences(
										"YPZP", MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("login", 9);
								editor.commit();
								Intent logintent = new Intent(
										AddAddressActivity.this,
										MainActivity.class);
								startActivity(logintent);
								finish();
							}
							if (status == 9) {
								Toast toast1 = Toast.makeText(
										AddAddressActivity.this, msg,
										Toast.LENGTH_LONG);
								toast1.show();
								SharedPreferences sharedPreferences = getSharedPreferences(
										"YPZP", MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("login", 9);
								editor.commit();
								Intent logintent = new Intent(
										AddAddressActivity.this,
										MainActivity.class);
								startActivity(logintent);
								finish();
							}
							if (status == 1) {
								finish();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCitisDatasMap
					.get(mCurrentProviceName)[mViewCity.getCurrentItem()]
					+ mCurrentDistrictName);
		}
	}

	/**
	 * Fills the province wheel and shows five rows on each wheel. updateCities already calls
	 * updateAreas, so the district wheel is built twice here for the same first province and city.
	 */
	private void setUpData() {
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(5);
		mViewCity.setVisibleItems(5);
		mViewDistrict.setVisibleItems(5);
		updateCities();
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		mCurrentZipCode2 = mZipcodeDatasMap.get(mCurrentDistrictName);
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
		int pCurrent1 = mViewDistrict.getCurrentItem();
		mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[pCurrent1];
		mCurrentZipCode = mZipcodeDatasMap.get(mCitisDatasMap
				.get(mCurrentProviceName)[mViewCity.getCurrentItem()]
				+ mCurrentDistrictName);

	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mCurrentZipCode1 = mZipcodeDatasMap.get(mCurrentProviceName);
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

}
