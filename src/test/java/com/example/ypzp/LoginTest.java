/*
 * Checks LoginActivity's outcomes: an activated member gets login flag 1 and the centre, a member
 * not yet activated gets flag 4 with the phone stored and the activation chooser, and empty fields
 * or a wrong password store nothing and start no screen.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	@Test
	public void loginOpensCentre() {
		Intent next = login("13800000000", "123456");
		assertEquals(MainCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, prefs().getInt("login", 0));
	}

	@Test
	public void notActivatedMemberGoesToActivation() {
		Intent next = login("13700000000", "123456");
		assertEquals(ActivateChooseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, prefs().getInt("login", 0));
		assertEquals("13700000000", prefs().getString("phone", ""));
	}

	@Test
	public void emptyFieldsAndWrongPasswordRefused() {
		LoginActivity screen = open(LoginActivity.class, new Intent());
		// With both fields empty, only the name field's error is checked; the password error is
		// checked after a name is typed.
		click(screen, R.id.uplogin_bt);
		assertNotNull(((EditText) screen.findViewById(R.id.name_et)).getError());
		type(screen, R.id.name_et, "13800000000");
		click(screen, R.id.uplogin_bt);
		assertNotNull(((EditText) screen.findViewById(R.id.password_et)).getError());

		type(screen, R.id.password_et, "654321");
		click(screen, R.id.uplogin_bt);
		await(() -> ShadowToast.shownToastCount() > 0);
		// Exactly one toast is shown, so the empty-field clicks above set field errors without
		// toasting.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(started(screen));
		// Neither "login" nor "phone" may exist in prefs after a refused login.
		assertFalse(prefs().contains("login") || prefs().contains("phone"));
	}
}
