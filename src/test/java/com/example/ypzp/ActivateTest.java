/*
 * Robolectric test that registers a user who is not yet activated, activates the account with a
 * service code, and then logs in. open, click, type, started, next, prefs, await and service come
 * from AppTest. register() runs first and clears the preferences, so the flow starts logged out.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ActivateTest extends AppTest {
	private static final String PHONE = "15000000001";
	/**
	 * Eight boxes, one character each, for the service code.
	 */
	private static final int[] BOXES = { R.id.pwd_et1, R.id.pwd_et2, R.id.pwd_et3, R.id.pwd_et4, R.id.pwd_et5,
			R.id.pwd_et6, R.id.pwd_et7, R.id.pwd_et8 };

	@Test
	public void serviceCodeActivatesMember() {
		register();
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.jihuo);
		PhoneActivity phone = open(PhoneActivity.class, started(login));
		type(phone, R.id.phone_et, PHONE);
		click(phone, R.id.goactivate_bt);
		assertEquals(PHONE, prefs().getString("phone", ""));
		ActivateChooseActivity choose = open(ActivateChooseActivity.class, started(phone));
		click(choose, R.id.reg_onechooselayout);
		InPutWordActivity screen = open(InPutWordActivity.class, started(choose));

		// Filling only the first seven of the eight boxes must be rejected for its length; the
		// next call then fills the box at index 7 to complete the code.
		typeBoxes(screen, BOXES, "A8K3M2Q", 0);
		click(screen, R.id.sureactivate_bt);
		assertEquals("服务码位数有误", ShadowToast.getTextOfLatestToast());
		typeBoxes(screen, BOXES, "7", 7);
		click(screen, R.id.sureactivate_bt);
		// Activation finishes asynchronously, so the test polls for the success toast instead of
		// asserting at once.
		await(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));
		// the success pop-up shows for 1.5 s on a free main thread, then the screen goes on to log in
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Before the delay runs, nothing has been started yet and the screen has not begun
		// finishing.
		assertNull(started(screen));
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = started(screen);
		assertEquals(LoginChooseActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(popup.isShowing());
		assertTrue(screen.isFinishing());
		assertEquals(9, prefs().getInt("login", 0));

		// Logging in again with the same phone and password now reaches MainCenterActivity, which
		// shows that the activation took effect.
		LoginChooseActivity again = open(LoginChooseActivity.class, next);
		click(again, R.id.login_onechooselayout);
		login = open(LoginActivity.class, started(again));
		type(login, R.id.name_et, PHONE);
		type(login, R.id.password_et, "123456");
		click(login, R.id.uplogin_bt);
		assertEquals(MainCenterActivity.class.getName(), next(login).getComponent().getClassName());
	}

	/** Registers PHONE, not activated, through RegOneActivity as a user does; leaves empty prefs. */
	private static void register() {
		RegOneActivity reg = open(RegOneActivity.class, new Intent());
		type(reg, R.id.phone_et, PHONE);
		click(reg, R.id.getpassword);
		// The code is sent asynchronously, so the test waits until the service has recorded one
		// for this phone before typing it.
		await(() -> service.sentCode(PHONE) != null);
		type(reg, R.id.yanzheng_et, service.sentCode(PHONE));
		type(reg, R.id.password_et, "123456");
		type(reg, R.id.password_et2, "123456");
		click(reg, R.id.upreg_bt);
		assertEquals(GoActivateActivity.class.getName(), next(reg).getComponent().getClassName());
		prefs().edit().clear().commit();
	}

}
