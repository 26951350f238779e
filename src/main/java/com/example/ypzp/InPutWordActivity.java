/*
 * An activation screen for an eight-character service code, typed one character per box into eight
 * EditTexts kept in list. A shared TextWatcher moves focus forward as each box gets a character
 * and hides the keyboard at the last box. A shared OnKeyListener moves focus back and clears the
 * previous box on delete, so only the box being edited stays focusable. On confirm, activcode
 * posts the joined code with the stored phone and token. When the status is 1, it shows a popup,
 * then saves a login value, opens LoginChooseActivity and finishes.
 */
package com.example.ypzp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class InPutWordActivity extends BaseActivity implements
		View.OnClickListener {
	private StringBuffer line;
	private EditText pwd_et1;
	private EditText pwd_et2;
	private EditText pwd_et3;
	private EditText pwd_et4;
	private EditText pwd_et5;
	private EditText pwd_et6;
	private EditText pwd_et7;
	private EditText pwd_et8;

	private Button sureactivate_bt;

	private String passStr = "";
	private RelativeLayout back;
	private View line5;
	private HttpUtils httpUtils;

	private SharedPreferences sp;
	private String token;
	private String phone;

	private View popview1;
	private PopupWindow popuwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_put_word);
		YPZPApplication.getInstance().addActivity(this);
		initView();
		// The token and phone are read once here and reused by every activcode call. Both default
		// to empty if nothing was saved.
		sp = getSharedPreferences("YPZP", this.MODE_PRIVATE);
		token = sp.getString("token", "");
		phone = sp.getString("phone", "");

		httpUtils = new HttpUtils();
		initPopu();
	}

	private void initPopu() {
		popview1 = LayoutInflater.from(InPutWordActivity.this).inflate(
				R.layout.popu_activate_succ, null);
		popuwindow = new PopupWindow(popview1, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popuwindow.setFocusable(true);
		// The popup is focusable and outside-touchable with a background set, so a tap outside it
		// can dismiss it before the delayed runnable does.
		popuwindow.setOutsideTouchable(true);
		popuwindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initView() {
		pwd_et1 = (EditText) findViewById(R.id.pwd_et1);
		pwd_et2 = (EditText) findViewById(R.id.pwd_et2);
		pwd_et3 = (EditText) findViewById(R.id.pwd_et3);
		pwd_et4 = (EditText) findViewById(R.id.pwd_et4);
		pwd_et5 = (EditText) findViewById(R.id.pwd_et5);
		pwd_et6 = (EditText) findViewById(R.id.pwd_et6);
		pwd_et7 = (EditText) findViewById(R.id.pwd_et7);
		pwd_et8 = (EditText) findViewById(R.id.pwd_et8);

		// The order of the list is the order of navigation. Both listeners hard-code index 7 as
		// the last box, so the list must hold exactly these eight boxes.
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
			// The same watcher and key listener serve every box. They find which box is active
			// through getCurrentFocus, not through their arguments.
			list.get(i).addTextChangedListener(watcher);
			list.get(i).setOnKeyListener(delete);
		}
		sureactivate_bt = (Button) findViewById(R.id.sureactivate_bt);
		sureactivate_bt.setOnClickListener(this);

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sureactivate_bt:

			// Only the eighth box is tested. A filled last box is taken to mean the code is
			// complete, and the earlier boxes are not checked.
			if (TextUtils.isEmpty(pwd_et8.getText())) {
				Toast.makeText(InPutWordActivity.this, "服务码位数有误",Toast.LENGTH_LONG)
						.show();
			} else {
				// Each box holds at most one character in normal use, so boxes holding 1 through 8
				// give "12345678".
				passStr = pwd_et1.getText().toString()
						+ pwd_et2.getText().toString()
						+ pwd_et3.getText().toString()
						+ pwd_et4.getText().toString()
						+ pwd_et5.getText().toString()
						+ pwd_et6.getText().toString()
						+ pwd_et7.getText().toString()
						+ pwd_et8.getText().toString();

				activcode();
			}
			break;

		default:
			break;

		}
	}

	private void activcode() {
		RequestParams params = new RequestParams();
		String url = "https://api.example/App/Index/activcode";

		params.addBodyParameter("referees", "");
		params.addBodyParameter("user", phone);
		params.addBodyParameter("code", passStr);
		params.addBodyParameter("token", URLEncoder
				.encode(DesUtil.encryptDES(token, "DES_KEY_PLACEHOLDER")));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(InPutWordActivity.this, "您当前的网络不稳定",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String item = responseInfo.result;
						Log.i("String", item);
						try {
							JSONObject jsonobject = new JSONObject(item);
							int status = jsonobject.getInt("status");
							String msg = jsonobject.getString("msg");

							Toast.makeText(InPutWordActivity.this, msg,
									Toast.LENGTH_LONG).show();

							if (status == 1) {
								popuwindow.showAtLocation(line5, Gravity.CENTER_HORIZONTAL, 0,0);
								// 弹窗显示1.5秒后再跳转，不阻塞主线程
								line5.postDelayed(new Runnable() {
									@Override
									public void run() {
										popuwindow.dismiss();
										SharedPreferences sharedPreferences = getSharedPreferences(
												"YPZP", MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										// commit writes synchronously, so the value is stored
										// before LoginChooseActivity starts.
										editor.putInt("login", 9);
										editor.commit();
										Intent logintent = new Intent(
												InPutWordActivity.this,
												LoginChooseActivity.class);
										startActivity(logintent);
										finish();
									}
								}, 1500);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * This is a field initializer, so it runs before onCreate calls initView, which fills it.
	 */
	private List<EditText> list = new ArrayList<EditText>();
	/**
	 * 监听删除事件 实现逻辑必须是在监听实现到验证即焦点变化
	 */
	private int type = 0;
	/**
	 * Set by the watcher when the last box gets a character. It tells the delete handler that the
	 * last box has a character of its own to clear, instead of moving focus back.
	 */
	private Boolean flag = false;
	View.OnKeyListener delete = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// type flips on every key event, so the delete handling runs only on every second one.
			// For a press that sends a down event and then an up event, that is once per press, on
			// the up event.
			if (type == 1) {
				type = 0;
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					Log.e("lxy", "按下去");
					int done_delete_id = getCurrentFocus().getId();
					// The loop stops at i > 0, so delete in the first box clears nothing and moves
					// nowhere.
					for (int i = list.size() - 1; i > 0; i--) {
						if (list.get(i).getId() == done_delete_id) {
							int before_index = i - 1;
							Log.e("lxy", "size=" + list.size());
							Log.e("lxy", "i=" + i);

							// If the last box was just filled, delete clears that box and keeps
							// focus on it. Otherwise focus steps back one box.
							if (i == 7 && flag == true) {
								list.get(i).setText(null);
								list.get(i).setFocusableInTouchMode(true);
								list.get(i).setFocusable(true);
								list.get(i).requestFocus();
								flag = false;
								return false;
							}

							try {
								EditText before_edit = list.get(before_index);
								before_edit.setFocusableInTouchMode(true);
								before_edit.setFocusable(true);
								before_edit.requestFocus();
								// Clearing the previous box calls the watcher with an empty text,
								// which fails its length check, so focus does not jump forward
								// again.
								before_edit.setText(null);
								// Box i becomes unfocusable, so only box i - 1 can take input. For
								// example, delete in box 3 moves focus to box 2, clears it and
								// locks box 3.
								list.get(i).setFocusable(false);
							} catch (Exception e) {

							}
						}
					}

				}

			} else {
				type = 1;
			}
			return false;
		}
	};
	/**
	 * 监听输入事件
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Only a change that leaves exactly one character advances focus. Clearing a box, or
			// pasting several characters at once, does nothing here.
			if (s.length() == 1) {
				int done_input_id = getCurrentFocus().getId();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId() == done_input_id) {
						int next_index = i + 1;
						// At the last box there is no next box, so the keyboard is hidden and flag
						// records that this box is filled.
						if (i == 7) {
							flag = true;
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(pwd_et8.getWindowToken(), 0);
							return;
						}

						try {
							EditText next_edit = list.get(next_index);
							next_edit.setFocusableInTouchMode(true);
							next_edit.setFocusable(true);
							next_edit.requestFocus();
							// The box just filled is made unfocusable, so touching it cannot
							// reopen it. Moving back to it is left to the delete listener.
							list.get(i).setFocusable(false);
						} catch (Exception e) {

						}
					}
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
