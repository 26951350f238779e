/*
 * Collects a ten-character code typed one character per box across ten EditTexts and posts it to
 * the server together with the id taken from the mainflag extra. A TextWatcher moves focus forward
 * after each character and an OnKeyListener moves it back on delete. Both find the current box by
 * matching getCurrentFocus() against the order of the list, and both share the flag field that
 * marks the last box as filled. On status 1 the activity stores a success marker for the given
 * mainflag in the YPZP preferences, opens LoginChooseActivity and finishes.
 */
package com.example.ypzp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.ypzp.app.YPZPApplication;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ShopWordActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;// 返回
	private HttpUtils httpUtils;
	private SharedPreferences sp;
	private String token;
	private Button sureactivate_bt;// 确定激活
	private EditText pwd_et00, pwd_et0, pwd_et1, pwd_et2, pwd_et3, pwd_et4, pwd_et5, pwd_et6, pwd_et7, pwd_et8;
	
	private StringBuffer line;

	private PopupWindow popuwindow;
	private View line5;
	private View popview1;
	private String passStr = "";
	/**
	 * The order of this list defines box order: index 0 is pwd_et00 and index 9 is pwd_et8, and
	 * both listeners turn a focused view into a position by scanning it.
	 */
	private List<EditText> list = new ArrayList<EditText>();
	/**
	 * Toggled on every onKey call, so only every second call for a key does any work; the first
	 * call just sets the value to 1.
	 */
	private  int type = 0;			//判断删除键是否是按下还是抬起的标志
	/**
	 * Comes from the mainflag extra and is sent as the id parameter; values 1 to 9 also pick which
	 * preference marker is set on success.
	 */
	private int mainflag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_word);
		YPZPApplication.getInstance().addActivity(this);			//存值放到Activity集合里

		initView();
		sp = this.getSharedPreferences("YPZP", Activity.MODE_PRIVATE);
		token = sp.getString("token", "");
		//取得传入的mainflag
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() must not be null here, so any caller has to attach extras; getInt returns 0
		// when the mainflag key is missing.
		mainflag = bundle.getInt("mainflag");
		
		httpUtils = new HttpUtils();
	}

	private void initView() {
		pwd_et00 = (EditText) findViewById(R.id.pwd_et00);	
		pwd_et0 = (EditText) findViewById(R.id.pwd_et0);		
		pwd_et1 = (EditText) findViewById(R.id.pwd_et1);		
		pwd_et2 = (EditText) findViewById(R.id.pwd_et2);		
		pwd_et3 = (EditText) findViewById(R.id.pwd_et3);		
		pwd_et4 = (EditText) findViewById(R.id.pwd_et4);		
		pwd_et5 = (EditText) findViewById(R.id.pwd_et5);		
		pwd_et6 = (EditText) findViewById(R.id.pwd_et6);		
		pwd_et7 = (EditText) findViewById(R.id.pwd_et7);		
		pwd_et8 = (EditText) findViewById(R.id.pwd_et8);
		
		list.add(pwd_et00);
		list.add(pwd_et0);
		list.add(pwd_et1);
		list.add(pwd_et2);
		list.add(pwd_et3);
		list.add(pwd_et4);
		list.add(pwd_et5);
		list.add(pwd_et6);
		list.add(pwd_et7);
		list.add(pwd_et8);
		line5 = findViewById(R.id.line5);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).addTextChangedListener(watcher);
			list.get(i).setOnKeyListener(delete);
		}
		
		sureactivate_bt = (Button) findViewById(R.id.sureactivate_bt);// 确定激活
		sureactivate_bt.setOnClickListener(this);
		back = (RelativeLayout) findViewById(R.id.back);// 返回
		back.setOnClickListener(this);
	}
	/**
	 * Set true by the watcher once the tenth box receives a character and cleared by the first
	 * delete that follows, so that delete clears the tenth box itself instead of stepping back.
	 */
	private Boolean flag = false;
	View.OnKeyListener delete = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Trace for one Delete press: the first call finds type 0, sets it to 1 and returns;
			// the second call finds 1, resets it to 0 and handles the key.
			if (type == 1) {	//type值为1表示抬起
				type = 0;
				if (keyCode == KeyEvent.KEYCODE_DEL) {	//判断是哪个键
					Log.e("lxy", "按下去");
					//getCurrentFocus()	返回当前获取焦点的View
					int done_delete_id = getCurrentFocus().getId(); //得到的是编辑框的id
					// The loop stops at i > 0, so a delete in the first box never moves focus;
					// elsewhere focus moves to box i-1, that box is cleared, and box i becomes
					// unfocusable so it cannot be tapped back into.
					for (int i = list.size() - 1; i > 0; i--) {
						if (list.get(i).getId() == done_delete_id) {
							int before_index = i - 1;
							Log.e("lxy", "size="+list.size());
							Log.e("lxy", "i="+i);
							// Only when the last box was filled (flag true) does a delete clear
							// that box and keep focus on it; a second delete then falls through to
							// the normal step back to box 8.
							if (i == 9 && flag) {//判断是否输入完成
								list.get(i).setText(null);	//输入完成删除当前键
								list.get(i).setFocusableInTouchMode(true);
								list.get(i).setFocusable(true);
								list.get(i).requestFocus();
								before_index = i - 1;
								flag = false;
								break;
							}
							try{
								EditText before_edit = list.get(before_index);
								before_edit.setFocusableInTouchMode(true);
								before_edit.setFocusable(true);
								before_edit.requestFocus();
								before_edit.setText(null);
								list.get(i).setFocusable(false);
							}catch(Exception e){
								
							}
							
						}
					}
				}
			}else{
				type = 1;		//改为抬起
			}
			return false;
		}

	};

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A length of 1 means a box now holds one character; clearing a box (length 0) does
			// not move focus.
			if (s.length() == 1) {	//表示输入完一个密码

				int done_input_id = getCurrentFocus().getId();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId() == done_input_id) {
						int next_index = i + 1;
						// The tenth box has no successor, so filling it marks the code complete
						// and hides the soft keyboard instead of moving focus.
						if (i == 9) {				//输入完成后表示
							flag = true;
							//隐藏键盘
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(pwd_et8.getWindowToken(), 0);
							break;
						}
						try{
							EditText next_edit = list.get(next_index);
							next_edit.setFocusableInTouchMode(true);
							next_edit.setFocusable(true);
							next_edit.requestFocus();
							// Making the box just filled unfocusable leaves only the current box
							// able to take input, so boxes fill strictly in order.
							list.get(i).setFocusable(false);
						}
						catch(Exception e){
						
						}
						
						
						
						
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sureactivate_bt:		//确定激活
			// Only the tenth box is checked for emptiness; the ten texts are then joined in list
			// order into passStr.
			if(TextUtils.isEmpty(pwd_et8.getText())){
				Toast.makeText(this, "信用代码位数有误", Toast.LENGTH_LONG).show();
			}else{
				passStr = (
						pwd_et00.getText().toString()+
						pwd_et0.getText().toString()+
						pwd_et1.getText().toString()+
						pwd_et2.getText().toString()+
						pwd_et3.getText().toString()+
						pwd_et4.getText().toString()+
						pwd_et5.getText().toString()+
						pwd_et6.getText().toString()+
						pwd_et7.getText().toString()+
						pwd_et8.getText().toString());
				activcode();
			}
			break;
		default:
			break;
		}
	}

	// 激活
		private void activcode() {
			RequestParams params = new RequestParams();// 创建对象
			params.addBodyParameter("id", mainflag+"");
			params.addBodyParameter("pcode", passStr);
			String strurl = DesUtil.encryptDES(token, "YOUR_KEY");
			String tokenurl = URLEncoder.encode(strurl);// URL编码
			params.addBodyParameter("token", tokenurl);
			httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://shop.example/App/Index/permiss", params,
					new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result;
						Log.i("String", jsonString);
						try {
							JSONObject jsonobject = new JSONObject(jsonString);
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");			
							Toast.makeText(ShopWordActivity.this, msg, Toast.LENGTH_LONG).show();
							// On status 1 the key "mainsuccfalg" followed by mainflag (for 1 to 9)
							// is set to 1. Any other mainflag writes no key, but commit still runs
							// and the login chooser still opens.
							if (status == 1) {	//如果status是1表示激活成功
								SharedPreferences sharedPreferences= getSharedPreferences("YPZP", Activity.MODE_PRIVATE);
								 SharedPreferences.Editor shopword = sharedPreferences.edit();
								if (mainflag == 1) {
									shopword.putInt("mainsuccfalg1", 1);
								}
								if (mainflag == 2) {
									shopword.putInt("mainsuccfalg2", 1);
								}
								if (mainflag == 3) {
									shopword.putInt("mainsuccfalg3", 1);
								}
								if (mainflag == 4) {
									shopword.putInt("mainsuccfalg4", 1);
								}
								if (mainflag == 5) {
									shopword.putInt("mainsuccfalg5", 1);
								}
								if (mainflag == 6) {
									shopword.putInt("mainsuccfalg6", 1);
								}
								if (mainflag == 7) {
									shopword.putInt("mainsuccfalg7", 1);
								}
								if (mainflag == 8) {
									shopword.putInt("mainsuccfalg8", 1);
								}
								if (mainflag == 9) {
									shopword.putInt("mainsuccfalg9", 1);
								}
							 shopword.commit();
								Intent logintent =new Intent(ShopWordActivity.this, LoginChooseActivity.class);
								startActivity(logintent);
								finish();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ShopWordActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaaaaaa", msg + error.getExceptionCode() + "");
						Toast.makeText(ShopWordActivity.this, "您当前的网络不稳定", Toast.LENGTH_LONG)
								.show();

					}

				});

		}

}
