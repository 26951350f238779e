/*
 * Runs the app by hand instead of asserting anything. It starts ShopService on the "port" system
 * property (8099 when unset), points xutils.host at it, sets up MainActivity, prints the token the
 * screen stores and then every visible text on the screen, and stops the service.
 */
package com.example.ypzp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopservice.ShopService;

/** Starts the app as a user would: the web-service stand-in, then MainActivity on the Robolectric phone. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		ShopService service = ShopService.start(Integer.getInteger("port", 8099));
		System.setProperty("xutils.host", "http://127.0.0.1:" + service.getPort());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls up to 100 times, 100 ms apart, idling the main looper so the token answer is
		// handled: about 10 s at most before going on, with or without a token.
		for (int i = 0; i < 100 && home.getSharedPreferences("YPZP", Context.MODE_PRIVATE).getString("token", "").isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("token: " + home.getSharedPreferences("YPZP", Context.MODE_PRIVATE).getString("token", ""));
		print(home.getWindow().getDecorView());
		service.stop();
	}

	/**
	 * Walks the view tree depth first, printing visible TextViews only; a TextView is never
	 * descended into, and a hidden ViewGroup is still walked.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("screen: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
