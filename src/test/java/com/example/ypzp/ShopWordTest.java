/*
 * Checks the credit-code screen that unlocks a module. MainActivity opens it with the module
 * number as "mainflag", and the code is typed one character per box. A correct code stores 1 under
 * "mainsuccfalg" plus that number and moves on to LoginChooseActivity.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopWordTest extends AppTest {
	/**
	 * Ten boxes in screen order, so a full code has ten characters.
	 */
	private static final int[] BOXES = { R.id.pwd_et00, R.id.pwd_et0, R.id.pwd_et1, R.id.pwd_et2, R.id.pwd_et3,
			R.id.pwd_et4, R.id.pwd_et5, R.id.pwd_et6, R.id.pwd_et7, R.id.pwd_et8 };

	@Test
	public void creditCodeUnlocksModule() {
		MainActivity main = open(MainActivity.class, new Intent());
		click(main, R.id.BZ_layout);
		Intent intent = started(main);
		assertEquals(ShopWordActivity.class.getName(), intent.getComponent().getClassName());
		// The BZ layout opens module 8.
		assertEquals(8, intent.getIntExtra("mainflag", 0));

		ShopWordActivity screen = open(ShopWordActivity.class, intent);
		typeBoxes(screen, BOXES, "YPZP8X7Y8Z", 0);
		click(screen, R.id.sureactivate_bt);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginChooseActivity.class.getName(), started(screen).getComponent().getClassName());
		assertEquals(1, prefs().getInt("mainsuccfalg8", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shortOrWrongCodeRefused() {
		Intent intent = new Intent().putExtra("mainflag", 3);
		ShopWordActivity screen = open(ShopWordActivity.class, intent);
		// Nine characters are refused by length before anything is sent, so the toast is there at
		// once.
		typeBoxes(screen, BOXES, "YPZP3G6H7", 0);
		click(screen, R.id.sureactivate_bt);
		assertEquals("信用代码位数有误", ShadowToast.getTextOfLatestToast());

		screen = open(ShopWordActivity.class, intent);
		typeBoxes(screen, BOXES, "YPZP1A2B3C", 0);
		click(screen, R.id.sureactivate_bt);
		// The wrong ten-character code goes to the server; the second toast is its answer.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("授权码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("mainsuccfalg3") || prefs().contains("mainsuccfalg1"));
		assertNull(started(screen));
	}
}
