/*
 * Drives the registration screens end to end against the test server. fill() types a phone, asks
 * for the SMS code, reads the code the server recorded through service.sentCode and types the
 * password twice; each test then presses the screen's button and waits for the next activity. Each
 * test uses its own number, so one test's registration leaves the others' members alone. Results
 * are checked through the latest toast, the intent started, the error set on an EditText and the
 * shared preferences.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Registering, registering with a referrer, a forgotten password; members 1510000xxxx. */
public class RegisterTest extends AppTest {
	@Test
	public void registerPersonOpensActivation() {
		RegOneActivity screen = open(RegOneActivity.class, new Intent());
		fill(screen, "15100000001", "654321");
		// fill() pressed the code button, so its label is now a countdown: digits followed by "秒".
		assertTrue(((TextView) screen.findViewById(R.id.getpassword)).getText().toString().matches("\\d+秒"));
		click(screen, R.id.upreg_bt);
		// The server answers on a background thread, so the toast and the started intent are
		// checked only once an activity start is pending.
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(GoActivateActivity.class.getName(), started(screen).getComponent().getClassName());
		// A successful registration stores the phone in preferences under "phone".
		assertEquals("15100000001", prefs().getString("phone", ""));
	}

	@Test
	public void registerWithReferrerShowsNewMemberDot() {
		RegTwoActivity screen = open(RegTwoActivity.class, new Intent());
		// RegTwoActivity also needs a referrer's phone; 13800000000 is the member who logs in
		// further down.
		type(screen, R.id.people_phone_et, "13800000000");
		fill(screen, "15100000002", "123456");
		click(screen, R.id.upreg_bt);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginChooseActivity.class.getName(), started(screen).getComponent().getClassName());
		// the referrer's centre, opened as the app does (its list request marks members read last), shows the dot
		login("13800000000", "123456");
		MainCenterActivity centre = open(MainCenterActivity.class, new Intent());
		TextView number = (TextView) centre.findViewById(R.id.number);
		// The member count label reads "(0)" until the list answer arrives.
		await(() -> !"(0)".equals(number.getText().toString()));
		// every answer is in (the last one, secondlist, marked the new member read)
		awaitAnswers();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.msgimage).getVisibility());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		RegOneActivity reg = open(RegOneActivity.class, new Intent());
		fill(reg, "15100000003", "123456");
		click(reg, R.id.upreg_bt);
		// Waits until registration has finished, so the member exists before its password is
		// reset.
		await(() -> started(reg) != null);
		ForGetPassActivity screen = open(ForGetPassActivity.class, new Intent());
		fill(screen, "15100000003", "888888");
		click(screen, R.id.uppassword_bt);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginChooseActivity.class.getName(), started(screen).getComponent().getClassName());
		// the new password is accepted; the member is not activated yet (status 4)
		Intent next = login("15100000003", "888888");
		assertEquals(ActivateChooseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, prefs().getInt("login", 0));
	}

	@Test
	public void registrationScreensRefuseBadInput() {
		RegOneActivity one = open(RegOneActivity.class, new Intent());
		click(one, R.id.getpassword);
		// Asking for a code with an empty phone sets an error on the phone box.
		assertError(one, R.id.phone_et, "手机号不能为空");
		type(one, R.id.password_et, "123456");
		click(one, R.id.upreg_bt);
		// Phone and code are still empty here, yet the password pair is expected to be compared
		// first: "123456" against an empty confirm box gives the mismatch toast.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(one, R.id.password_et, "");
		click(one, R.id.upreg_bt);
		// With both password boxes empty the pair matches, so the empty confirm box is what gets
		// refused.
		assertError(one, R.id.password_et2, "确认密码不能为空");
		RegTwoActivity two = open(RegTwoActivity.class, new Intent());
		type(two, R.id.phone_et, "15100000004");
		type(two, R.id.yanzheng_et, "123456");
		type(two, R.id.password_et, "123456");
		type(two, R.id.password_et2, "123456");
		click(two, R.id.upreg_bt);
		// Every other box is filled, so only the missing referrer is refused.
		assertError(two, R.id.people_phone_et, "推荐人不能为空");
		ForGetPassActivity pass = open(ForGetPassActivity.class, new Intent());
		type(pass, R.id.phone_et, "15100000004");
		type(pass, R.id.password_et, "123456");
		type(pass, R.id.password_et2, "123456");
		click(pass, R.id.uppassword_bt);
		assertError(pass, R.id.yanzheng_et, "验证码不能为空");
		// a code that was never sent: the server refuses and its msg is shown
		type(one, R.id.phone_et, "15100000004");
		type(one, R.id.yanzheng_et, "12345");
		type(one, R.id.password_et, "123456");
		type(one, R.id.password_et2, "123456");
		click(one, R.id.upreg_bt);
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A refused registration starts no activity.
		assertNull(started(one));
	}

	/** Types phone, asks the SMS code (the countdown starts), types the code from the inbox and pass twice. */
	private void fill(Activity screen, String phone, String pass) {
		type(screen, R.id.phone_et, phone);
		click(screen, R.id.getpassword);
		TextView get = (TextView) screen.findViewById(R.id.getpassword);
		// Before the code is sent the button reads "获取验证码". Any other label means the request went
		// out and the countdown started, so the code can now be read.
		await(() -> !"获取验证码".equals(get.getText().toString()));
		type(screen, R.id.yanzheng_et, service.sentCode(phone));
		type(screen, R.id.password_et, pass);
		type(screen, R.id.password_et2, pass);
	}

	private static void assertError(Activity screen, int id, String error) {
		// getError returns a CharSequence that may be null; String.valueOf turns null into "null",
		// so a missing error fails the comparison instead of throwing.
		assertEquals(error, String.valueOf(((EditText) screen.findViewById(id)).getError()));
	}
}
