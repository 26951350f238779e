/*
 * Shows a home screen with a textured ball rendered through OpenGL ES 2.0, spun by a background
 * thread that keeps increasing the ball's yAngle. On creation it asks the gettoken endpoint for a
 * token, which is stored in the "YPZP" SharedPreferences, and it keeps the reply's status in the
 * flag field. The flag field, together with the stored login and mainsuccfalg values, decides
 * where each tile sends the user. Eight tiles open ShopWordActivity with a tile number when a
 * network is available. The registration button and the BZ tile may first refetch the token or
 * call the checktime endpoint. Pressing back twice within two seconds exits the app.
 */
package com.example.ypzp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.ball.Ball;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.utils.DesUtil;
import com.example.ypzp.utils.WebUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private GLSurfaceView mGlSurfaceView;			//声明GLSurfaceView引用
	/**
	 * Renderer for the GLSurfaceView; TimeRun mutates its yAngle from a separate thread.
	 */
	Ball mBall;	
	private Thread mTurnThread;	//球的旋转线程，onDestroy时中断

	private HttpUtils httputils;
	/**
	 * Status from the last gettoken reply: stays 0 until a reply parses, and 1 is the only value
	 * the click handlers treat as having a token.
	 */
	private int flag;
	
	private SSLSocketFactory socketFactory;
	// 定义按钮预定义
	
	private LinearLayout JJRY_layout;
	private LinearLayout DJ_layout;
	private LinearLayout WY_layout;
	private LinearLayout TC_layout;
	private LinearLayout JJ_layout;
	private LinearLayout SH_layout;
	private LinearLayout CJ_layout;
	private LinearLayout BZ_layout;
	private LinearLayout JF_layout;

	// 注册登录部分
	private RelativeLayout reglayout;
	private SharedPreferences sp;
	/**
	 * Stored "login" preference; the BZ tile treats 1 or 2 as logged in and any other value,
	 * including the default 0, as not logged in.
	 */
	private int loginflag;

	
	/**
	 * Per-tile preference values loaded from "mainsuccfalg1".."mainsuccfalg9"; of these, the BZ
	 * branch of onClick reads mainsuccflag8.
	 */
	private  int  mainsuccflag1;
	private  int  mainsuccflag2;
	private  int  mainsuccflag3;
	private  int  mainsuccflag4;
	private  int  mainsuccflag5;
	private  int  mainsuccflag6;
	private  int  mainsuccflag7;
	private  int  mainsuccflag8;
	private  int  mainsuccflag9;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mGlSurfaceView = (GLSurfaceView) this.findViewById(R.id.glsurfaceview);	//获取GLSurfaceView
		// GLSurfaceView requires the client version to be set before setRenderer, so this order
		// must stay.
		mGlSurfaceView.setEGLContextClientVersion(2); 							//设置使用OPENGL ES2.0
		mBall = new Ball(this,R.drawable.c11);							//创建球
		mGlSurfaceView.setRenderer(mBall);		
		// Started once per creation and stopped only by the interrupt in onDestroy.
		mTurnThread = new Thread(new TimeRun());
		mTurnThread.start();
		YPZPApplication.getInstance().addActivity(this);
		httputils = new HttpUtils();

		sp = getSharedPreferences("YPZP", Context.MODE_PRIVATE);
		// Read here and again in onResume so that values changed in preferences while another
		// screen was open take effect on return.
		loginflag = sp.getInt("login", 0);
		mainsuccflag1 = sp.getInt("mainsuccfalg1", 0);
		mainsuccflag2 = sp.getInt("mainsuccfalg2", 0);
		mainsuccflag3 = sp.getInt("mainsuccfalg3", 0);
		mainsuccflag4 = sp.getInt("mainsuccfalg4", 0);
		mainsuccflag5 = sp.getInt("mainsuccfalg5", 0);
		mainsuccflag6 = sp.getInt("mainsuccfalg6", 0);
		mainsuccflag7 = sp.getInt("mainsuccfalg7", 0);
		mainsuccflag8 = sp.getInt("mainsuccfalg8", 0);
		mainsuccflag9 = sp.getInt("mainsuccfalg9", 0);		
		
		initView();
		// Asynchronous; until the reply arrives, flag stays 0 and clicks on reg or BZ go through
		// the refetching paths.
		gettoken();
	}

	private void gettoken() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("appkey", "YOUR_APP_KEY");
		Log.i("aaaa", "https://api.example/App/Index/gettoken");
		httputils.send(HttpRequest.HttpMethod.POST, "https://api.example/App/Index/gettoken", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.i("aaaaaaa", msg + exception.getExceptionCode());
						Toast.makeText(MainActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 解析服务器返回的结果
						String jsonString = arg0.result;
						Log.i("String", jsonString);
						JSONObject jsonobject;
						try {
							jsonobject = new JSONObject(jsonString);
							// getString throws if "token" is absent, so a reply without it leaves
							// both flag and the stored token unchanged.
							String token = jsonobject.getString("token");
							flag = jsonobject.getInt("status");
							// commit writes synchronously, so fuwuma later reads this token from
							// the same preferences file.
							SharedPreferences sharedPreferences = getSharedPreferences("YPZP", Context.MODE_PRIVATE); 
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("token",token);
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		reglayout = (RelativeLayout) findViewById(R.id.reg);
		reglayout.setOnClickListener(this);// 注册登录按钮

		JJRY_layout = (LinearLayout) findViewById(R.id.JJRY_layout);
		JJRY_layout.setOnClickListener(this);
		DJ_layout = (LinearLayout) findViewById(R.id.DJ_layout);
		DJ_layout.setOnClickListener(this);
		WY_layout = (LinearLayout) findViewById(R.id.WY_layout);
		WY_layout.setOnClickListener(this);
		TC_layout = (LinearLayout) findViewById(R.id.TC_layout);
		TC_layout.setOnClickListener(this);
		JJ_layout = (LinearLayout) findViewById(R.id.JJ_layout);
		JJ_layout.setOnClickListener(this);
		SH_layout = (LinearLayout) findViewById(R.id.SH_layout);
		SH_layout.setOnClickListener(this);
		CJ_layout = (LinearLayout) findViewById(R.id.CJ_layout);
		CJ_layout.setOnClickListener(this);
		BZ_layout = (LinearLayout) findViewById(R.id.BZ_layout);
		BZ_layout.setOnClickListener(this);
		JF_layout = (LinearLayout) findViewById(R.id.JF_layout);
		JF_layout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GLSurfaceView must be told about resume and pause so its render thread follows the
		// activity lifecycle.
		if(mGlSurfaceView!=null){
			 mGlSurfaceView.onResume();
	    }
		sp = getSharedPreferences("YPZP", Context.MODE_PRIVATE);
		loginflag = sp.getInt("login", 0);
		
		mainsuccflag1 = sp.getInt("mainsuccfalg1", 0);
		mainsuccflag2 = sp.getInt("mainsuccfalg2", 0);
		mainsuccflag3 = sp.getInt("mainsuccfalg3", 0);
		mainsuccflag4 = sp.getInt("mainsuccfalg4", 0);
		mainsuccflag5 = sp.getInt("mainsuccfalg5", 0);
		mainsuccflag6 = sp.getInt("mainsuccfalg6", 0);
		mainsuccflag7 = sp.getInt("mainsuccfalg7", 0);
		mainsuccflag8 = sp.getInt("mainsuccfalg8", 0);
		mainsuccflag9 = sp.getInt("mainsuccfalg9", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends TimeRun: an interrupt during sleep throws at once, and one that lands between
		// sleeps leaves the interrupt status set, so the next sleep throws.
		mTurnThread.interrupt();
	}

	 @Override  
	 protected void onPause() {  
	     super.onPause(); 
	     if(mGlSurfaceView!=null){
	    	 mGlSurfaceView.onPause();
	     }
	 }
	/**
	 * Adds 0.1 to yAngle every 30 ms, about 3.33 units per second. The loop runs until the thread
	 * is interrupted.
	 */
	private class TimeRun implements Runnable {
		@Override
		public void run() {
			while (true) {
				for (int i = 0; i < 1000; i++) {
					mBall.yAngle += 0.1f; // 改变球的旋转角度
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						return; // onDestroy中断了旋转
					}
				}
			}
		}
	}
	// 在没有注册登录情况下的响应事件

	private void falselogin(int flag) {
		// 跳转到固定界面
		Intent intent = new Intent(MainActivity.this, ShopWordActivity.class);
		// The tile number 1..9 is passed as "mainflag" so ShopWordActivity knows which tile opened
		// it.
		Bundle bundle = new Bundle();
		bundle.putInt("mainflag", flag);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 根据相应的点击件进行页面跳转
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.reg:
			// With a token already obtained (flag 1), the registration chooser opens directly;
			// otherwise the token is fetched again and the chooser opens only if that reply has
			// status 1.
			if(flag==1)
			{
				Intent intent = new Intent(MainActivity.this, RegChooseActivity.class);
				startActivity(intent);
			}
			else
			{
				gettokentoreg();
			}
			break;
		case R.id.JJRY_layout:
			// Network availability is checked before every tile; when it is missing, the toast is
			// shown and no screen opens.
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				falselogin(1);
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.DJ_layout:
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				
				falselogin(2);
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.WY_layout:
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				falselogin(3);
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.TC_layout:
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				falselogin(4);
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.JJ_layout:
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				falselogin(5);
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.SH_layout:
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				falselogin(6);
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.CJ_layout:
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				falselogin(7);
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.BZ_layout:
			// 已登录时校验服务码，否则先进入登录
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				
				// Decision order: mainsuccflag8 of 0 opens the tile screen. Otherwise a logged-in
				// user gets the checktime call. Otherwise the login chooser opens, directly if
				// flag is 1 or after a token refetch. Example: mainsuccflag8 1, loginflag 0, flag
				// 0 goes to gettokengologin.
				if (mainsuccflag8 == 0) {
					falselogin(8);
				} else 
				{
					if (loginflag == 1 || loginflag == 2) {
						fuwuma();
					} else 
					{
						if (flag == 1) 
						{
							startlogin();
						} else {
							gettokengologin();
						}
					}
				}
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.JF_layout:
			if (WebUtils.isNetworkAvailable(MainActivity.this)==true) {
				falselogin(9);
			}
			else
			{
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the stored phone and the encrypted token to checktime and navigates on the reply's
	 * status: 3 shows the server message and opens the login chooser, 1 opens MainCenterActivity,
	 * and any other status does nothing.
	 */
	private void fuwuma() {
		final SharedPreferences sp = getSharedPreferences("YPZP", Context.MODE_PRIVATE);
		String user = sp.getString("phone", "");
		String token = sp.getString("token", "");

		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		Log.i("11111111", user);
		Log.i("1112222", "https://api.example/App/Index/checktime");
		// The token is DES-encrypted with the key, then URL-encoded; the one-argument
		// URLEncoder.encode uses the platform default charset.
		params.addBodyParameter("token", URLEncoder.encode((DesUtil.encryptDES(token,"YOUR_DES_KEY"))));

		httputils.send(HttpRequest.HttpMethod.POST, "https://api.example/App/Index/checktime", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.i("aaaaaaa", msg + exception.getExceptionCode());
						Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 解析服务器返回的结果
						String jsonString = arg0.result;
						Log.i("String", jsonString);
						JSONObject jsonobject;
						try {
							jsonobject = new JSONObject(jsonString);
							int status = jsonobject.getInt("status");
							// msg is read before status is checked, so a reply without "msg"
							// throws and even status 1 leads to no navigation.
							String msg = jsonobject.getString("msg");

							if (status == 3) {
								Toast.makeText(MainActivity.this, msg,Toast.LENGTH_LONG).show();
								Intent logintent = new Intent(MainActivity.this,LoginChooseActivity.class);
								startActivity(logintent);
							}
							if (status == 1) {
								Intent logintent = new Intent(MainActivity.this,MainCenterActivity.class);
								startActivity(logintent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Same request as gettoken, but on success it also continues to RegChooseActivity when status
	 * is 1. A non-1 status or an unparseable reply shows the connection-failure toast instead of
	 * failing silently.
	 */
	private void gettokentoreg() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("appkey", "YOUR_APP_KEY");
		Log.i("aaaa", "https://api.example/App/Index/gettoken");
		httputils.send(HttpRequest.HttpMethod.POST, "https://api.example/App/Index/gettoken", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.i("aaaaaaa", msg + exception.getExceptionCode());
				Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// 解析服务器返回的结果
				String jsonString = arg0.result;
				Log.i("String", jsonString);
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(jsonString);
					String token = jsonobject.getString("token");
					flag = jsonobject.getInt("status");
					SharedPreferences sharedPreferences = getSharedPreferences("YPZP", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("token",token);
					editor.commit();
					// The stored token is written even when the status is not 1, because the
					// commit comes before this check.
					if(flag==1)
					{
						Intent intent = new Intent(MainActivity.this, RegChooseActivity.class);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(MainActivity.this, "您当前的网络不稳定，连接服务器失败",Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "您当前的网络不稳定，连接服务器失败",Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void startlogin() {
		Intent intentlogin;
		
		intentlogin = new Intent(MainActivity.this, LoginChooseActivity.class);
		MainActivity.this.startActivity(intentlogin);
	}

	/**
	 * Counterpart of gettokentoreg that opens LoginChooseActivity on status 1; it is used by the
	 * BZ tile when the user is not logged in and no token has been obtained yet.
	 */
	private void gettokengologin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("appkey", "YOUR_APP_KEY");
		Log.i("aaaa", "https://api.example/App/Index/gettoken");
		httputils.send(HttpRequest.HttpMethod.POST, "https://api.example/App/Index/gettoken", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.i("aaaaaaa", msg + exception.getExceptionCode());
						Toast.makeText(MainActivity.this, "您当前的网络不稳定",Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 解析服务器返回的结果
						String jsonString = arg0.result;
						Log.i("String", jsonString);
						JSONObject jsonobject;
						try {
							jsonobject = new JSONObject(jsonString);
							String token = jsonobject.getString("token");
							flag = jsonobject.getInt("status");
							SharedPreferences sharedPreferences = getSharedPreferences("YPZP", Context.MODE_PRIVATE); 
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("token",token);
							editor.commit();
							if(flag==1)
							{
								Intent intentlogin = new Intent(MainActivity.this, LoginChooseActivity.class);
								MainActivity.this.startActivity(intentlogin);
							}
							else
							{
								Toast.makeText(MainActivity.this, "您当前的网络不稳定，连接服务器失败", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MainActivity.this, "您当前的网络不稳定，连接服务器失败", Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Local variable that shadows the flag field; the token status is not touched here.
		boolean flag = true;
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN)
		{
			// Example: a press at 10000 ms with exitTime 0 differs by more than 2000, so the hint
			// shows and exitTime becomes 10000. A press at 11500 differs by 1500 and exits, while
			// a press at 12500 would show the hint again.
			if((System.currentTimeMillis()-exitTime)>2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else 
			{
				YPZPApplication.getInstance().exit();
			}
			// Returning true consumes the back key, so the activity is not finished by the default
			// handling.
			flag = true;
		}
		else
		{
			flag =  super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
