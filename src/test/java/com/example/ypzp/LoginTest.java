package com.example.ypzp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class LoginTest extends AppTest {
	@Test
	public void loginOpensCentre() {
		Intent next = login("13800000000", "123456");
		assertEquals(MainCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, prefs().getInt("login", 0));
	}
}
