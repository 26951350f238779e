/*
 * Shows a paged, pull-to-refresh list of orders from the server, optionally filtered by start and
 * end dates picked in a popup. The filter is kept in timedata and timedataend as epoch seconds,
 * with 0 meaning unset, and the current page number is kept in page. getOrder posts these values
 * with the stored user, login time and encrypted token, then appends each returned page to
 * orderlist, which the adapter displays. Pulling down, and the popup's confirm and reset buttons,
 * restart from page 1; pulling up requests the next page. Status 3 or 9 sends the user to
 * MainActivity.
 */
package com.example.ypzp;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.adapter.OrderAdapter;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.modle.OrderModle;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderJiLuActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout back;
	/**
	 * Start of the date filter in epoch seconds; 0 means no lower bound and is sent as an empty
	 * string.
	 */
	private int timedata = 0;
	/**
	 * End of the date filter in epoch seconds; 0 means no upper bound.
	 */
	private int timedataend = 0;
	private SharedPreferences sp;
	private String user;
	private HttpUtils httpUtils;
	private OrderAdapter myadapter;
	/**
	 * Shared with the adapter and mutated in place, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List orderlist;
	private  RelativeLayout morelayout;
	private PullToRefreshListView listview;
	/**
	 * Page last requested, starting at 1; a failed request rolls it back.
	 */
	private int page=1;
	private TextView headtextview;
	private String logintime;
	private View headerview;
	private String token;
	private View popview1;
	private PopupWindow popuWindow1;
	private TextView timeStv;
	private TextView timeEtv;
	private Button sure;
	/**
	 * Captured once in onCreate; both date dialogs open on this date.
	 */
	private Calendar calendar;
	private Button restart;
	private View line;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_ji_lu);
		calendar=Calendar.getInstance();
		orderlist=new ArrayList();
		YPZPApplication.getInstance().addActivity(this);
		httpUtils = new HttpUtils();
		sp = getSharedPreferences("YPZP", MODE_PRIVATE);
		user = sp.getString("phone", "");
		token = sp.getString("token", "");
		logintime=sp.getString("logintime", "");
		initView();
		initpopu();
	}
	
	/**
	 * Parses text such as the labels built in onDateSet into epoch milliseconds, in the default
	 * time zone, as a string. Returns null when parsing fails. Single-digit months and days parse,
	 * because the literal characters separate the numeric fields.
	 */
	public static String getTime(String timeString) {
		String timeStamp = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date d = sdf.parse(timeString);
			long l = d.getTime();
			timeStamp = String.valueOf(l);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	/**
	 * The popup and its views are built once and reused, so the date handlers can update the
	 * labels while it is hidden.
	 */
	private void initpopu() {
		popview1 = LayoutInflater.from(this).inflate(R.layout.popu_more, null);
		timeStv = (TextView) popview1.findViewById(R.id.timestart);
		timeStv.setOnClickListener(this);
		timeEtv = (TextView) popview1.findViewById(R.id.timeend);
		timeEtv.setOnClickListener(this);

		sure = (Button) popview1.findViewById(R.id.sure);
		sure.setOnClickListener(this);
		restart = (Button) popview1.findViewById(R.id.restart);
		restart.setOnClickListener(this);
		popuWindow1 = new PopupWindow(popview1, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置popup出现的时候有焦点
		popuWindow1.setFocusable(true);
		// 设置点击popup叉之外的areas隐藏popup
		popuWindow1.setOutsideTouchable(true);
		// 设置背景
		popuWindow1.setBackgroundDrawable(new BitmapDrawable());
	}
	private void initView() {
		line = findViewById(R.id.line);
		morelayout = (RelativeLayout) findViewById(R.id.more);
		morelayout.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		headtextview=(TextView) findViewById(R.id.title_TX);
		// myadapter must be assigned before this response arrives, since onSuccess calls
		// notifyDataSetChanged on it.
		getOrder(timedata, timedataend,page);
		myadapter = new OrderAdapter(OrderJiLuActivity.this,orderlist);
		// BOTH enables pull-down and pull-up on the same list.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(myadapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				// The list is cleared before page 1 is fetched again; otherwise the fresh rows
				// would be appended after the old ones.
				orderlist.clear();
				myadapter.notifyDataSetChanged();
				page=1;
				getOrder(timedata, timedataend,page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				// The page is advanced before the request; onFailure undoes this, so a failed
				// request for page 4 leaves the field at 3.
				page++;
				getOrder(timedata, timedataend,page);
			}
		});
	}
	/**
	 * Zero times are sent as empty strings and other times as decimal seconds. The final page
	 * parameter lets the callback know which page it asked for, even if the field changes
	 * meanwhile.
	 */
	private void getOrder(int stime, int etime, final int page) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("user", user);
		if(stime==0){
			params.addBodyParameter("stime", "");
		}
		if(stime!=0){
			params.addBodyParameter("stime", stime+"");
			Log.i("url11111",stime+"");
		}
		if(etime==0){
			params.addBodyParameter("etime", "");
		}
		if(etime!=0){
			params.addBodyParameter("etime", etime+"");
			Log.i("url11222221",etime+"");
		}
		params.addBodyParameter("p",String.valueOf(page));
		params.addBodyParameter("logintime",logintime);
		params.addBodyParameter("token", URLEncoder.encode(DesUtil
				.encryptDES(token, "YOUR_DES_KEY")));
		String url="https://api.example/App/Index/order";
		Log.i("url", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaaaaaa", arg1+arg0.getExceptionCode()+"");
						Toast.makeText(OrderJiLuActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
						// The rollback uses the captured request page, not the current field
						// value.
						OrderJiLuActivity.this.page = page - 1;
						listview.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString=responseInfo.result;
						Log.i("String", jsonString);
						JSONObject jsonObject = JSON.parseObject(jsonString);
						// When "data" is absent, getJSONArray returns null and no rows are
						// appended.
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						int status = jsonObject.getIntValue("status");
						String msg=jsonObject.getString("msg");
						// getIntValue yields 0 when "amount" is missing, so the headline would
						// show 0.
						int amount=jsonObject.getIntValue("amount");
						Log.i("1111111", msg+status);
						if(status==3){
							Toast.makeText(OrderJiLuActivity.this, msg, Toast.LENGTH_LONG).show();
							 SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);  
							 SharedPreferences.Editor editor = sharedPreferences.edit();  
							 editor.putInt("login", 9);
							 editor.commit();
							 Intent logintent=new Intent(OrderJiLuActivity.this,MainActivity.class);
							 startActivity(logintent);
							 finish();
						}
						if(status==9){
							Toast.makeText(OrderJiLuActivity.this, msg, Toast.LENGTH_LONG).show();
							 SharedPreferences sharedPreferences = getSharedPreferences("YPZP", MODE_PRIVATE);  
							 SharedPreferences.Editor editor = sharedPreferences.edit();  
							 editor.putInt("login", 9);
							 editor.commit();
							 Intent logintent=new Intent(OrderJiLuActivity.this,MainActivity.class);
							 startActivity(logintent);
							 finish();
						}
						if(status==1){
							headtextview.setText("您目前总数量为"+amount+"支，以下是符合条件的订单");
						}
					// Rows are appended whenever "data" is present, whatever the status.
					if(jsonArray!=null){
						List<OrderModle> list = JSON
								.parseArray(jsonArray.toJSONString(),
										OrderModle.class);
						orderlist.addAll(list);
						myadapter.notifyDataSetChanged();
					}
					// Stops the refresh indicator on every successful response, matching the same
					// call in onFailure.
					listview.onRefreshComplete();
					}
				});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back:
			finish();
			break;
		// The more button toggles the popup, dropping it below the line view.
		case R.id.more:
			if (popuWindow1.isShowing()) {
				popuWindow1.dismiss();
			} else {
				popuWindow1.showAsDropDown(line);
			}
			
			break;
		case R.id.timestart:
			DatePickerDialog d = new DatePickerDialog(OrderJiLuActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {

							String ayear = String.valueOf(year);
							// DatePicker months are 0-based, so 0 becomes "1".
							String amonth = String.valueOf(month + 1);
							String aday = String.valueOf(day);
							
							String httpStr = ayear + "年" + amonth + "月" + aday
									+ "日";
							timeStv.setText(httpStr);

							// 毫秒时间戳取前10位作为秒数
							String timedata2 = getTime(httpStr).substring(0, 10);
							Log.i("22222", timedata2);
							 
							// Example: a millisecond value of 1700000000000 gives "1700000000",
							// which fits in an int.
							timedata = Integer.parseInt(timedata2);
							// The end label is reset, so an end date has to be picked again after
							// the start changes.
							timeEtv.setText("请选择结束时间");
						}

					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			d.setTitle("请选择日期");
			d.show();
			break;
		case R.id.timeend:
			// The label text acts as the "no start chosen" flag and must match exactly the text
			// that restart writes.
			if (timeStv.getText().toString().equals("请选择开始日期")) {
				Toast.makeText(this, "请先选择开始日期", Toast.LENGTH_LONG).show();
			} else {

				DatePickerDialog d1 = new DatePickerDialog(
						OrderJiLuActivity.this, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								String timedataStr2;
								String ayear = String.valueOf(year);
								String amonth = String.valueOf(month + 1);
								String aday = String.valueOf(day);
								String httpStr = ayear + "年" + amonth + "月" + aday
										+ "日";
								timedataStr2 = getTime(httpStr).substring(0, 10);
								int timedata2 = Integer.parseInt(timedataStr2);
								// The end must be strictly later than the start. Picking the same
								// day gives equal seconds and is rejected, and the label is reset
								// so confirm stays blocked.
								if (timedata>= timedata2) {
									timeEtv.setText("请选择结束时间");
									Toast.makeText(OrderJiLuActivity.this, "日期选择不正确",
											Toast.LENGTH_LONG).show();
								} else {
									timeEtv.setText(httpStr);
									timedataend = timedata2;
								}
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				d1.setTitle("请选择日期");
				d1.show();
			}
			break;
		// Reset clears both labels and both bounds, then reloads page 1 without a filter.
		case R.id.restart:
			timeStv.setText("请选择开始日期");
			timeEtv.setText("请选择结束时间");
			timedata = 0;
			timedataend = 0;
			page = 1;
			orderlist.clear();
			myadapter.notifyDataSetChanged();
			getOrder(timedata, timedataend, page);
			popuWindow1.dismiss();
			break;
		// Confirm needs both labels changed from their prompts, then reloads page 1 with the
		// chosen bounds.
		case R.id.sure:
			if (timeStv.getText().toString().equals("请选择开始日期")) {
				Toast.makeText(this, "请先选择开始日期", Toast.LENGTH_LONG).show();
			} else {
				if (timeEtv.getText().toString().equals("请选择结束时间")) {
					Toast.makeText(OrderJiLuActivity.this, "请选择结束时间",Toast.LENGTH_LONG).show();
				}else{
				page = 1;
				orderlist.clear();
				myadapter.notifyDataSetChanged();
				getOrder(timedata, timedataend, page);
				popuWindow1.dismiss();
				}
			}
			break;
		default:
			break;
		}
	}
}
