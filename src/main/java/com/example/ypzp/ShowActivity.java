/*
 * Fetches a list of wallpapers from a server, shows them in a horizontal strip, and displays the
 * selected one in a ShowFragment placed in the realtabcontent frame. onCreate reads login values
 * from the "YPZP" preferences and the id, comeflag, fromflag and index extras, builds the views,
 * then posts to one of two endpoints chosen by comeflag. The success callback fills datalist,
 * binds a ShowAdapter and calls initFg for the first fragment. Item clicks replace that fragment
 * for the chosen position. index, index_vr and moshi are shared by the click handlers, the
 * fragment callback and the VR button, and touch events are also forwarded to registered
 * MyOnTouchListener objects.
 */
package com.example.ypzp;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.adapter.ShowAdapter;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.fragment.ShowFragment;
import com.example.ypzp.modle.BiZhiModle;
import com.example.ypzp.modle.FengGeModle;
import com.example.ypzp.utils.DesUtil;
import com.hlk.horizontallistview.view.HorizontalListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ShowActivity extends BaseActivity implements View.OnClickListener,ShowFragment.CallBackValue {
	private RelativeLayout backlayout;
	private Button layoutback;  //是按钮的返回处理
	private Button type;        //是标题后的返回键的处理
	private Button nobutton;
	private ImageView image_360;
	private HorizontalListView listView;
	private ShowAdapter myAdapter;
	private RelativeLayout layouthou;
	private RelativeLayout morelayout;
	/**
	 * Starts at 1 with the list visible; each morelayout click flips it between 1 (visible) and 2
	 * (invisible).
	 */
	private int flag=1;                  //控制底部列表的显示与隐藏
	/**
	 * Raw list whose element type follows comeflag: BiZhiModle when 1, FengGeModle when 2; every
	 * cast below relies on this.
	 */
	private List datalist=new ArrayList();
	private String user,token,logintime;
	private SharedPreferences sp;
	private HttpUtils httpUtils;
	private RelativeLayout layout;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ShowFragment fragment;
	private FrameLayout realtabcontent;
	private String id;
	private String idchuan;
	private int comeflag;     //区分数据来源，1为模型壁纸，2为风格壁纸
	/**
	 * 1 means the picture comes from the "msg1" extra; 0 means each list item's own photo is
	 * shown.
	 */
	private int fromflag; 
	/**
	 * Position of the selected item, first taken from the extras; the VR button reads the link at
	 * this position.
	 */
	private int index;
	/**
	 * 1 when the shown item has a non-empty vrlink and the VR button opens it; 2 shows a toast
	 * instead.
	 */
	private int index_vr=2;
	private String image;
	private Button vr_bt;
	/**
	 * Sent to each new fragment as "msg2" and updated by the fragment through SendMessageValue.
	 */
	private int moshi=1;
	private View imageflag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		YPZPApplication.getInstance().addActivity(this);
	
		httpUtils=new HttpUtils();
		 sp=getSharedPreferences("YPZP", MODE_PRIVATE);
			user=sp.getString("phone", "");
			token=sp.getString("token", "");
			logintime=sp.getString("logintime", "");
	
		realtabcontent=(FrameLayout)findViewById(R.id.realtabcontent);

		Intent intent=this.getIntent();
		Bundle b=intent.getExtras();
		// The extras must be present, since id, comeflag, fromflag and index are all read from
		// them.
		id=b.getString("id");
		idchuan=id;
		comeflag=b.getInt("comeflag");
		fromflag=b.getInt("fromflag");
		index=b.getInt("index");
		
		// Only when fromflag is 1 are image and moshi replaced; otherwise image stays null and
		// moshi keeps its default of 1.
		if(fromflag==1){
			image=b.getString("msg1");
			moshi=b.getInt("moshi");
		}
		
	// Views must exist before a request starts, because the callback binds listView and recolours
	// vr_bt.
	initview();
	// A comeflag other than 1 or 2 sends no request, so the list stays empty and no fragment is
	// shown.
	if(comeflag==1){
		getData();
	}
	if(comeflag==2){
		getData2();
		
	}
	}

	/**
	 * Posts user, id, logintime and the token, DES-encrypted and then URL-encoded, to the style
	 * wallpaper endpoint and builds the list from the reply.
	 */
	private void getData2() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("id",id);
		params.addBodyParameter("logintime", logintime);
		Log.i("idididididid", id);
		// 加密
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "KEY_HERE")));
		
		String url = "https://shop.example/App/Index/stylepaper";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String error) {
						Log.i("aaaaaaa", error + e.getExceptionCode() + "");
						Toast.makeText(ShowActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String jsons = arg0.result;

						Log.i("String", jsons);
						JSONObject jsonObj = JSON.parseObject(jsons);

						JSONArray jsondata = jsonObj
								.getJSONArray("data");
						// fastjson's getIntValue gives 0 when "status" is absent; both 3 and 9 end
						// the session by storing login=9, opening MainActivity and finishing.
						int status = jsonObj.getIntValue("status");
						String msg = jsonObj.getString("msg");
						Log.i("1111111", msg + status);
						if (status == 3) {
							Toast.makeText(ShowActivity.this, msg, Toast.LENGTH_LONG)
									.show();
							SharedPreferences sp = getSharedPreferences("YPZP",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent intent = new Intent(ShowActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
						if (status == 9) {
							Toast.makeText(ShowActivity.this, msg, Toast.LENGTH_LONG)
									.show();
							SharedPreferences sp = getSharedPreferences("YPZP",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent intent = new Intent(ShowActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
						// The data array is handled separately from the status checks; a reply
						// without "data" leaves the list unchanged.
						if (jsondata != null) {
							List<FengGeModle> userList = JSON
									.parseArray(jsondata.toJSONString(),
											FengGeModle.class);
							// addAll appends, so datalist grows with every reply it receives.
							datalist.addAll(userList);
							// The third argument 2 matches comeflag, so the adapter gets
							// FengGeModle items.
							myAdapter = new ShowAdapter(ShowActivity.this, datalist,2);
							listView.setAdapter(myAdapter);
							// The highlighted item follows the index extra, while initFg builds
							// its fragment from element 0.
							myAdapter.setCurrentItem(index);
							myAdapter.clearSelection(index);
							myAdapter.notifyDataSetChanged();
							// Checking for a non-empty list keeps the get(0) calls in initFg in
							// range.
							if(datalist.size()>0){
								initFg();
							}
						}
					}
				});

	}

	/**
	 * Same flow as getData2, but the id is sent as "mid" to the model endpoint and the items are
	 * parsed as BiZhiModle with adapter type 1.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("mid",id);
		params.addBodyParameter("logintime", logintime);
		Log.i("idididididid", id);
		// 加密
		params.addBodyParameter("token",
				URLEncoder.encode(DesUtil.encryptDES(token, "KEY_HERE")));
		
		String url = "https://shop.example/App/Index/modelpaper";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String error) {
						Log.i("aaaaaaa", error + e.getExceptionCode() + "");
						Toast.makeText(ShowActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String jsons = arg0.result;

						Log.i("String", jsons);
						JSONObject jsonObj = JSON.parseObject(jsons);

						JSONArray jsondata = jsonObj
								.getJSONArray("data");
						int status = jsonObj.getIntValue("status");
						String msg = jsonObj.getString("msg");
						Log.i("1111111", msg + status);
						if (status == 3) {
							Toast.makeText(ShowActivity.this, msg, Toast.LENGTH_LONG)
									.show();
							SharedPreferences sp = getSharedPreferences("YPZP",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent intent = new Intent(ShowActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
						if (status == 9) {
							Toast.makeText(ShowActivity.this, msg, Toast.LENGTH_LONG)
									.show();
							SharedPreferences sp = getSharedPreferences("YPZP",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("login", 9);
							editor.commit();
							Intent intent = new Intent(ShowActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
						if (jsondata != null) {
							List<BiZhiModle> userList = JSON
									.parseArray(jsondata.toJSONString(),
											BiZhiModle.class);
							datalist.addAll(userList);
							myAdapter = new ShowAdapter(ShowActivity.this, datalist,1);
							listView.setAdapter(myAdapter);
							myAdapter.setCurrentItem(index);
							myAdapter.clearSelection(index);
							
							myAdapter.notifyDataSetChanged();
							if(datalist.size()>0){
								initFg();
							}
						}
					}
				});

	}

	/**
	 * Finds the views and routes clicks on back, back_bt, type, vr_bt and morelayout to onClick.
	 */
	private void initview() {
		image_360=(ImageView)findViewById(R.id.image_360);
		
		backlayout=(RelativeLayout)findViewById(R.id.back);
		backlayout.setOnClickListener(this);
		layoutback=(Button)findViewById(R.id.back_bt);
		layoutback.setOnClickListener(this);
		type=(Button) findViewById(R.id.type);
		type.setOnClickListener(this);
		vr_bt=(Button) findViewById(R.id.vr_bt);
		vr_bt.setOnClickListener(this);
		
		morelayout=(RelativeLayout)findViewById(R.id.morelayout);
		morelayout.setOnClickListener(this);
		listView=(HorizontalListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moving the highlight and index together keeps the VR button pointed at the item
				// just chosen.
				myAdapter.setCurrentItem(position);
				myAdapter.clearSelection(position);
				index = position;
				// Each click builds a new fragment that replaces the one tagged
				// "content_fragment".
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				fragment = new ShowFragment();
				Bundle bundle = new Bundle();
				bundle.putString("msg", "1");
				if(comeflag==1){
					// With fromflag 1 every position passes the same image from the extras; with
					// fromflag 0 the item's photo and its photosize, as "size", are passed.
					if(fromflag==1){
						bundle.putString("msg1", image);
					}
					if(fromflag==0){
						bundle.putString("msg1",	((BiZhiModle) datalist.get(position)).getPhoto());
						bundle.putInt("size",	((BiZhiModle) datalist.get(position)).getPhotosize());
					}
					
					// A null or empty vrlink greys the button and sets index_vr to 2; any other
					// value turns it orange and sets index_vr to 1.
					if(((BiZhiModle) datalist.get(position)).getVrlink()==null||((BiZhiModle) datalist.get(position)).getVrlink().equals("")){
						index_vr=2;
						vr_bt.setBackgroundColor(Color.parseColor("#BFBFBF"));
						System.out.println("HHHHHHHHHHHHHHHHHHHHHHHHHH"+((BiZhiModle) datalist.get(0)).getVrlink());
					}else{
						index_vr=1;
						vr_bt.setBackgroundResource(R.drawable.button_important_orange);
						System.out.println("cccccccccccccccccccccc"+((BiZhiModle) datalist.get(0)).getVrlink());
					}	
					System.out.println("cccccccccccccccccccccc"+((BiZhiModle) datalist.get(0)).getPhoto());
				}
				if(comeflag==2){
					if(fromflag==1){
						bundle.putString("msg1", image);
					}
					if(fromflag==0){
						bundle.putString("msg1",  ((FengGeModle) datalist.get(position)).getPhoto());
						bundle.putInt("size",  ((FengGeModle) datalist.get(position)).getPhotosize());
					}
					
					if(((FengGeModle) datalist.get(position)).getVrlink()==null||((FengGeModle) datalist.get(position)).getVrlink().equals("")){
						index_vr=2;
						vr_bt.setBackgroundColor(Color.parseColor("#BFBFBF"));
					}
					else{
						index_vr=1;
						vr_bt.setBackgroundResource(R.drawable.button_important_orange);
						System.out.println("ddddddddddddddddddddd"+((FengGeModle) datalist.get(0)).getVrlink());
					}	
					System.out.println("rrrrrrrrrrrrrrrrrrrr"+((FengGeModle) datalist.get(0)).getVrlink());
				}
				// Carries the latest moshi from SendMessageValue into the new fragment.
				bundle.putInt("msg2", moshi);
				fragment.setArguments(bundle);
				ft.replace(R.id.realtabcontent, fragment, "content_fragment");
				ft.commit();
				
		
			}
			
			
		});
	
	

	}

	@SuppressLint("NewApi")
	private void initFg() {
		fm=getFragmentManager();
		ft=fm.beginTransaction();
		fragment=new ShowFragment();
		Bundle bundle=new Bundle();
		bundle .putString("msg", "1");
		if(comeflag==1){
			if(fromflag==1){
				bundle.putString("msg1", image);
			}
			if(fromflag==0){
			bundle.putString("msg1", ((BiZhiModle) datalist.get(0)).getPhoto());
			
			if(((BiZhiModle) datalist.get(0)).getVrlink()==null||((BiZhiModle) datalist.get(0)).getVrlink().equals("")){
				vr_bt.setBackgroundColor(Color.parseColor("#BFBFBF"));
				vr_bt.setTextSize(16);
				System.out.println("HHHHHHHHHHHHHHHHHHHHHHHHHH"+((BiZhiModle) datalist.get(0)).getVrlink());
			}else{
				index_vr=1;
				vr_bt.setBackgroundResource(R.drawable.button_important_orange);
				System.out.println("cccccccccccccccccccccc"+((BiZhiModle) datalist.get(0)).getVrlink());
			}	
			System.out.println("cccccccccccccccccccccc"+((BiZhiModle) datalist.get(0)).getPhoto());
			}
		}
		if(comeflag==2){
			if(fromflag==1){
				bundle.putString("msg1", image);
			}
			if(fromflag==0){
				bundle.putString("msg1", ((FengGeModle) datalist.get(0)).getPhoto());
				
				if(((FengGeModle) datalist.get(0)).getVrlink()==null||((FengGeModle) datalist.get(0)).getVrlink().equals("")){
					vr_bt.setBackgroundColor(Color.parseColor("#BFBFBF"));
				}
				else{
					index_vr=1;
					vr_bt.setBackgroundResource(R.drawable.button_important_orange);
					System.out.println("ddddddddddddddddddddd"+((FengGeModle) datalist.get(0)).getVrlink());
				}	
				System.out.println("rrrrrrrrrrrrrrrrrrrr"+((FengGeModle) datalist.get(0)).getVrlink());
			}
		}
		bundle.putInt("msg2", moshi);
		fragment.setArguments(bundle);
		// Uses the same container and tag as item clicks, so a later click replaces this fragment.
		ft.replace(R.id.realtabcontent, fragment, "content_fragment");
		ft.commit();
	}


	/**
	 * The capacity of 10 is only an initial size; the list grows beyond it as needed.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners=new ArrayList<MyOnTouchListener>(10);
	
	public interface MyOnTouchListener{
		public boolean onTouch(MotionEvent ev);
	}
	
	/**
	 * Each registered listener sees every event before normal dispatch; their return values are
	 * ignored, so none of them can consume an event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for(MyOnTouchListener listener:onTouchListeners){
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Duplicates are allowed, so a listener added twice is called twice per event.
	 */
	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener){
		onTouchListeners.add(myOnTouchListener);
	}
	
	/**
	 * Registers the listener exactly as registerMyOnTouchListener does, and also logs.
	 */
	public void flag(MyOnTouchListener myOnTouchListener){
		this.registerMyOnTouchListener(myOnTouchListener);
		Log.i("111111", "aaaaaaaaaa");
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first matching entry.
	 */
	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener){
		onTouchListeners.remove(myOnTouchListener);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// All three back controls just finish the activity.
		case R.id.back:
			finish();
			break;
		case R.id.back_bt:
			finish();
			break;
		case R.id.type:
			finish();
			break;
		// Example: the first click hides the strip and sets flag to 2, and the next one shows it
		// again and resets flag to 1.
		case R.id.morelayout:
			if(flag==1){
				listView.setVisibility(View.INVISIBLE);
				flag=2;
			}else{
				listView.setVisibility(View.VISIBLE);
				flag=1;
			}
			break;
		case R.id.vr_bt:
			// index_vr reflects the item last shown, and vrlink is read at index, which an item
			// click updates together with it.
			if(index_vr==1){
				String vrlink=null;
				if(comeflag==1){
					vrlink=((BiZhiModle) datalist.get(index)).getVrlink();
				}
				else if(comeflag==2){
					vrlink=((FengGeModle) datalist.get(index)).getVrlink();
				}
				System.out.println("ffffffffffffffffffff"+vrlink);
				// VRActivity receives the link in the "vrlink" extra.
				Intent it=new Intent(this,VRActivity.class);
				it.putExtra("vrlink", vrlink);
				
				startActivity(it);
				}
			else{
				Toast.makeText(ShowActivity.this,"未设置VR", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * Called by ShowFragment through CallBackValue; the new value reaches only fragments built
	 * after this call.
	 */
	@Override
	public void SendMessageValue(int number) {
		moshi=number;
		
	}
}
