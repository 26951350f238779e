/*
 * Checks the app's WeChat side. AppRegister answers WeChat's refresh broadcast by registering the
 * app with WXAPIFactory. WXPayEntryActivity turns a payment result's errcode into a title, and on
 * back either returns to LoginChooseActivity or just finishes. The back path depends on the
 * errcode and on the "wxread" preference. Errcode 0 with wxread 1 sets "login" to 9 and "upuser"
 * to 1 and opens login, while an error or wxread 2 leaves "login" as it was.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.ypzp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WxTest extends AppTest {
	private static final String REFRESH = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP";

	@Test
	public void refreshBroadcastRegistersTheApp() {
		assertFalse(WXAPIFactory.isRegistered("YOUR_WX_APP_ID"));
		Intent refresh = new Intent(REFRESH);
		// The refresh action must resolve to AppRegister as its first receiver.
		assertEquals(AppRegister.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
		RuntimeEnvironment.getApplication().sendBroadcast(refresh);
		// The broadcast is delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(WXAPIFactory.isRegistered("YOUR_WX_APP_ID"));
	}

	@Test
	public void payResultTitles() {
		// Errcodes 0, -1 and -2 give the success, failure and cancel titles.
		assertEquals("支付成功", title(result(0)));
		assertEquals("支付失败", title(result(-1)));
		assertEquals("取消支付", title(result(-2)));
		// a result that reaches the screen already open (a new intent) is shown too
		ActivityController<WXPayEntryActivity> shown = Robolectric.buildActivity(WXPayEntryActivity.class,
				payResult(0)).setup();
		// A result arriving through a new intent replaces the title, here failure after success.
		shown.newIntent(payResult(-1));
		assertEquals("支付失败", title(shown.get()));
	}

	@Test
	public void backAfterPaidActivationGoesToLogin() {
		prefs().edit().putInt("wxread", 1).commit();
		WXPayEntryActivity byButton = result(0);
		click(byButton, R.id.back);
		assertBackToLogin(byButton);
		// login and upuser are first set to other values, so the second check proves that back
		// rewrites them.
		prefs().edit().putInt("login", 1).putInt("upuser", 0).commit();
		WXPayEntryActivity byKey = result(0);
		// The back key is consumed: onKeyDown returns true.
		assertTrue(byKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertBackToLogin(byKey);
	}

	@Test
	public void backOtherwiseJustFinishes() {
		prefs().edit().putInt("login", 1).putInt("wxread", 1).commit();
		WXPayEntryActivity unpaid = result(-1);
		click(unpaid, R.id.back);
		assertJustFinished(unpaid);
		// With wxread 2, even a successful payment only finishes the screen.
		prefs().edit().putInt("wxread", 2).commit();
		WXPayEntryActivity order = result(0);
		order.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertJustFinished(order);
	}

	private static WXPayEntryActivity result(int errcode) {
		return open(WXPayEntryActivity.class, payResult(errcode));
	}

	/** WeChat's intent carrying a payment result (command type 5) with errcode. */
	private static Intent payResult(int errcode) {
		// Command type 5 and the errcode travel in these two extras.
		return new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", errcode);
	}

	private static String title(WXPayEntryActivity screen) {
		return ((TextView) screen.findViewById(R.id.title_TX)).getText().toString();
	}

	private static void assertBackToLogin(WXPayEntryActivity screen) {
		assertEquals(LoginChooseActivity.class.getName(), started(screen).getComponent().getClassName());
		assertEquals(9, prefs().getInt("login", 0));
		assertEquals(1, prefs().getInt("upuser", 0));
		assertTrue(screen.isFinishing());
	}

	private static void assertJustFinished(WXPayEntryActivity screen) {
		assertNull(started(screen));
		assertEquals(1, prefs().getInt("login", 0));
		assertTrue(screen.isFinishing());
	}
}
