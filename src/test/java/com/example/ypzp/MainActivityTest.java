/*
 * Checks MainActivity: nine tiles and the sign-in label once a token is stored, the double back
 * press that finishes every open screen, the Ball's turning ending when the activity is destroyed,
 * and the BZ tile choosing between sign-in and the centre from the stored session.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ball.Ball;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	/**
	 * The nine home tiles that have to be shown once the token is in.
	 */
	private static final int[] TILES = { R.id.JJRY_layout, R.id.DJ_layout, R.id.WY_layout, R.id.TC_layout, R.id.JJ_layout,
			R.id.SH_layout, R.id.CJ_layout, R.id.BZ_layout, R.id.JF_layout };

	@Test
	public void startShowsTilesAndDoubleBackExits() {
		MainActivity main = open(MainActivity.class, new Intent());
		await(() -> !prefs().getString("token", "").isEmpty());
		for (int id : TILES) {
			assertTrue(main.findViewById(id).isShown());
		}
		TextView reg = (TextView) ((ViewGroup) main.findViewById(R.id.reg)).getChildAt(0);
		assertTrue(reg.isShown());
		assertEquals("注册/登录", reg.getText().toString());

		// A second screen is opened, so the second back press can be seen finishing screens other
		// than home.
		LoginChooseActivity other = open(LoginChooseActivity.class, new Intent());
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back press only shows the toast and finishes nothing.
		assertFalse(other.isFinishing() || main.isFinishing());
		back(main);
		assertTrue(other.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void ballTurnsUntilTheScreenIsDestroyed() throws InterruptedException {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		Ball ball = main.get().mBall;
		assertTrue(turns(ball));
		// destroyed, as on a rotation: its turning ends with it
		main.pause().stop().destroy();
		// Gives the turning time to stop before the angle is sampled again.
		Thread.sleep(100);
		assertFalse(turns(ball));
	}

	/**
	 * Samples yAngle 200 ms apart in real time, without idling the looper; any change counts as
	 * turning.
	 */
	private static boolean turns(Ball ball) throws InterruptedException {
		float before = ball.yAngle;
		Thread.sleep(200);
		return ball.yAngle != before;
	}

	@Test
	public void serviceTileChecksMember() {
		prefs().edit().putInt("mainsuccfalg8", 1).commit();
		MainActivity main = open(MainActivity.class, new Intent());
		await(() -> !prefs().getString("token", "").isEmpty());
		click(main, R.id.BZ_layout);
		assertEquals(LoginChooseActivity.class.getName(), next(main).getComponent().getClassName());

		login("13800000000", "123456");
		// Reopened after the login, so the home screen works from the new session.
		main = open(MainActivity.class, new Intent());
		click(main, R.id.BZ_layout);
		assertEquals(MainCenterActivity.class.getName(), next(main).getComponent().getClassName());

		// the stored session now names a member who is not activated
		prefs().edit().putString("phone", "13700000000").commit();
		click(main, R.id.BZ_layout);
		// A stored phone for a member who is not activated sends the user to sign-in with the
		// toast checked below.
		assertEquals(LoginChooseActivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals("服务已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	private static void back(Activity activity) {
		// Calls onKeyDown directly instead of dispatching the key through the window.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

}
