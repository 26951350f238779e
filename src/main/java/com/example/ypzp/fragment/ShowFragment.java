/*
 * Displays a Ball renderer on a GLSurfaceView and maps touches to its yAngle, xAngle and zoom
 * fields: one finger drags to rotate, and two fingers pinch to zoom. In moshi 1 a TimeRun thread
 * keeps raising yAngle until the shared volatile counter i reaches 1000; any touch, or a switch to
 * mode 2, sets i to 1000 at once. Mode clicks set Ball.moshi and report the value to the host
 * through CallBackValue, which is obtained in onAttach.
 */
package com.example.ypzp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ball.Ball;
import com.example.ypzp.R;
import com.lidroid.xutils.BitmapUtils;

@SuppressLint("NewApi")
public class ShowFragment extends Fragment implements View.OnClickListener {
	private GLSurfaceView mGlSurfaceView;
	Ball mBall;
	private BitmapUtils bitmapUtils;
	private int flag = 0;
	private String url;
	/**
	 * fanwei accumulates vertical drag within [-90, 90]; baseValue holds the previous pinch
	 * distance, with 0 meaning none yet.
	 */
	private float mPreviousY, mPreviousX, fanwei, baseValue;
	private RelativeLayout back;
	private LinearLayout line2;
	private int chang = 0;
	private int mode = 0; // 1表示单指拖动旋转，2表示双指缩放
	private int onclikflag;
	private View line;
	private int smallfalg = 0;
	private int yidongflag = 0;
	private int chixueflag = 2;
	private TextView text1, text2, type;
	private int moshiflag = 0;// 1普通 2鱼眼

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment, container, false);
		mGlSurfaceView = (GLSurfaceView) view.findViewById(R.id.glsurfaceview);
		// Must precede setRenderer, since GLSurfaceView fixes the EGL context version when the
		// renderer is set; 2 requests an OpenGL ES 2.0 context.
		mGlSurfaceView.setEGLContextClientVersion(2);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// msg must hold a decimal integer or parseInt throws NumberFormatException; only the
			// value 1 leads to a Ball being built, with msg1 as its url.
			flag = Integer.parseInt(arguments.getString("msg"));
			url = arguments.getString("msg1");
			moshiflag = arguments.getInt("msg2");
		}
		if (flag == 1) {
			mBall = new Ball(getActivity(), url, 1);
		}
		mGlSurfaceView.setRenderer(mBall);
		Log.i("pppppp", mBall.viewportOffset + "");
		text1 = (TextView) view.findViewById(R.id.text1);
		text1.setOnClickListener(this);
		text2 = (TextView) view.findViewById(R.id.text2);
		text2.setOnClickListener(this);
		type = (TextView) view.findViewById(R.id.type);
		type.setOnClickListener(this);
		back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		if (moshiflag == 1) {
			text1.setBackground(getActivity().getResources().getDrawable(
					R.drawable.rect_orger));
			text2.setBackground(getActivity().getResources().getDrawable(
					R.drawable.rect_gray));
			type.setText("普通模式");
			mBall.moshi = 1;
			new Thread(new TimeRun()).start();
		} else {
			text2.setBackground(getActivity().getResources().getDrawable(
					R.drawable.rect_orger));
			text1.setBackground(getActivity().getResources().getDrawable(
					R.drawable.rect_gray));
			type.setText("鱼眼模式");
			mBall.moshi = 2;
		}

		mGlSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float y = event.getY();
				float x = event.getX();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 单触屏
					// A new first finger re-enables drag rotation, which a pinch turned off by
					// setting mode to 2; lifting one finger of a pinch does not restore it.
					mode = 1;
					i = 1000;
					break;
				case MotionEvent.ACTION_UP:
					i = 1000;
					baseValue = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					i = 1000;
					// 触屏移动---------------------------
					if (event.getPointerCount() == 1 && mode == 1) {
						float dy = y - mPreviousY;// 计算触控笔Y位移
						float dx = x - mPreviousX;
						// 水平拖动绕y轴旋转
						mBall.yAngle += dx * 0.15f;
						// xAngle follows dy only while fanwei stays in range; e.g. fanwei 88 and
						// dy 20 adds 3 to give 91, so xAngle is not incremented and both are then
						// set to 90.
						fanwei += dy * 0.15f;
						// 设置沿x轴旋转角度
						if (fanwei >= -90 && fanwei <= 90) {
							mBall.xAngle += dy * 0.15f;
						}
						if (fanwei < -90) {
							mBall.xAngle = -90;
							fanwei = -90;
						}
						if (fanwei > 90) {
							mBall.xAngle = 90;
							fanwei = 90;
						}

					}
					if (event.getPointerCount() >= 2) {
						mode = 2;
						float a = event.getX(0) - event.getX(1);
						float b = event.getY(0) - event.getY(1);
						float value = (float) Math.sqrt(a * a + b * b);// 两指间距离
						Log.i("baseValue", baseValue + "");
						if (baseValue == 0) {
							baseValue = value;
						} else {
							// Equal distances are skipped; scale is the ratio to the previous
							// event, e.g. 200 to 220 px gives 1.1 and adds 0.132 to zoom if it
							// stays below 4, while 200 to 180 gives 0.9 and subtracts 0.18 if zoom
							// stays at least 1.
							if (value - baseValue > 0 || value - baseValue < 0) {
								float scale = (value / baseValue);// 当前距离与上次距离之比
								baseValue = value;
								Log.i("scale", scale + "");
								if (scale >= 1) {
									if (mBall.zoom + 0.12f * scale < 4) {
										mBall.zoom += 0.12f * scale;
										Log.i("dddaaaaaaaaa", mBall.zoom + "");
									}
								} else {
									if (mBall.zoom - 0.2f * scale >= 1) {
										mBall.zoom -= 0.2f * scale;
										Log.i("xxaaaaaaaaa", mBall.zoom + "");
									}
								}

							}

						}
					}
					break;
				}
				mPreviousY = y;// 记录触控笔Y坐标
				mPreviousX = x;// 记录触控笔X坐标
				return true;
			}
		});

		return view;
	}

	/**
	 * Adds 0.1 to yAngle about every 30 ms for at most 1000 steps, roughly 30 seconds and 100 in
	 * total, unless another thread raises i to 1000 first.
	 */
	private class TimeRun implements Runnable {
		@Override
		public void run() {
			i = 0;
			while (i < 1000) {
				mBall.yAngle=mBall.yAngle + 0.1f;
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
			}
		}
	}

	/**
	 * Step counter shared by TimeRun and the UI-thread handlers; volatile so a write of 1000 from
	 * the UI thread is seen by the loop.
	 */
	private volatile int i=0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.text1:
			text1.setBackground(getActivity().getResources().getDrawable(
					R.drawable.rect_orger));
			text2.setBackground(getActivity().getResources().getDrawable(
					R.drawable.rect_gray));
			mBall.moshi = 1;
			callBackValue.SendMessageValue(1);// 普通
			break;
		case R.id.text2:
			text2.setBackground(getActivity().getResources().getDrawable(
					R.drawable.rect_orger));
			text1.setBackground(getActivity().getResources().getDrawable(
					R.drawable.rect_gray));
			mBall.moshi = 2;
			callBackValue.SendMessageValue(2);
			break;
		case R.id.type:
			// The type button toggles by moshiflag, which the text1 and text2 clicks leave
			// unchanged; with moshiflag 0 it does nothing.
			if (moshiflag == 1) {
				type.setText("鱼眼模式");
				i = 1000;
				mBall.moshi = 2;
				callBackValue.SendMessageValue(2);
				moshiflag = 2;
				Log.i("momo", "222222");
			} else if (moshiflag == 2) {
				type.setText("普通模式");
				new Thread(new TimeRun()).start();//自动转动运行
				mBall.moshi = 1;
				callBackValue.SendMessageValue(1);
				moshiflag = 1;
				Log.i("momo", "1111111");
			}
			break;
		}
	}

	public interface CallBackValue {
		public void SendMessageValue(int number);
	}

	CallBackValue callBackValue;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CallBackValue, or this cast throws ClassCastException.
		callBackValue = (CallBackValue) getActivity();
	}
}
