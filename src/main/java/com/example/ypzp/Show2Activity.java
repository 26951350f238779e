/*
 * Full-screen host for ShowFragment2: it reads the id and msg1 extras, puts the fragment into the
 * realtabcontent frame with msg1 and the mode value as arguments, and closes on either back
 * control. It also passes every touch event that reaches the activity to listeners added through
 * registerMyOnTouchListener or flag, before normal dispatch.
 */
package com.example.ypzp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.adapter.ShowAdapter;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.fragment.ShowFragment2;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class Show2Activity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layout; // 返回
	private RelativeLayout backlayout;// 360返回
	private Button layoutback;// 360关闭
	private Button nobutton;
	private ShowAdapter myAdapter;
	private FrameLayout realtabcontent;
	private ImageView image_360; // 360按钮
	private RelativeLayout morelayout;
	private int comeflag;
	private int flag = 1; // 判断360标志
	/**
	 * Passed to the fragment as msg2; nothing here changes it, so the fragment always receives 1.
	 */
	private int moshi = 1; // 360模式判断，默认第一个模式
	private HttpUtils httpUtils;
	private SharedPreferences sp;
	private String user;// 手机号
	private String token;
	private String id;
	/**
	 * Copied from the msg1 extra and passed on unchanged to the fragment under the same key.
	 */
	private String image;// 装360的id

	private View imageflag;// 360判断条
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ShowFragment2 fragment;

	/**
	 * The list grows past the initial capacity of 10 if needed, and a listener added twice is
	 * called twice per event.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show2);
		YPZPApplication.getInstance().addActivity(this);			//存值放到Activity集合里

		httpUtils = new HttpUtils();
		sp = Show2Activity.this.getSharedPreferences("YPZP",
				Activity.MODE_PRIVATE);
		user = sp.getString("phone", "");
		token = sp.getString("token", "");

		realtabcontent = (FrameLayout) findViewById(R.id.realtabcontent);
		Intent intent = getIntent();
		// getExtras() must not be null; a missing id or msg1 key gives null, which is passed on as
		// is.
		Bundle bundle = intent.getExtras();

		id = bundle.getString("id");
		image = bundle.getString("msg1");
		initview();
	}

	private void initview() {
		image_360 = (ImageView) findViewById(R.id.image_360);
		// 360返回
		backlayout = (RelativeLayout) findViewById(R.id.back);
		backlayout.setOnClickListener(this);
		// 360关闭
		layoutback = (Button) findViewById(R.id.back_bt);
		layoutback.setOnClickListener(this);
		initFg();

	}

	@SuppressLint("NewApi")
	private void initFg() {
		fm = getFragmentManager();
		ft = fm.beginTransaction();
		fragment = new ShowFragment2();
		Bundle bundle = new Bundle();
		bundle.putString("msg", "1");
		bundle.putString("msg1", image);
		bundle.putInt("msg2", moshi);
		fragment.setArguments(bundle);
		// replace swaps out any fragment already in the frame and tags this one
		// "content_fragment", so it can be found again by that tag.
		ft.replace(R.id.realtabcontent, fragment, "content_fragment");
		ft.commit();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners see each event before the view hierarchy does, and their boolean results are
		// ignored, so they cannot consume an event or stop its normal dispatch.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	// 声明一个接口
	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	/**
	 * Same effect as registerMyOnTouchListener, with an added log line.
	 */
	public void flag(MyOnTouchListener listener) {
		registerMyOnTouchListener(listener);
		Log.i("111111", "aaaaaaaaaa");
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Both the back layout and the back button close the activity; other ids do nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.back_bt:
			finish();
			break;
		}
	}

}
