package com.example.ypzp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shopservice.ShopService;

/** Base of the screen tests: one web-service stand-in for the run, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ShopService service;

	@BeforeClass
	public static void startService() {
		if (service == null) {
			service = ShopService.start(0);
			System.setProperty("xutils.host", "http://127.0.0.1:" + service.getPort());
		}
	}

	/** Idles the main looper until done holds (HTTP answers arrive from a background thread). */
	protected static void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs user in through LoginActivity, as the screens after it expect; returns the centre's intent. */
	protected static Intent login(String user, String pass) {
		LoginActivity screen = open(LoginActivity.class, new Intent());
		type(screen, R.id.name_et, user);
		type(screen, R.id.password_et, pass);
		click(screen, R.id.uplogin_bt);
		await(() -> prefs().getInt("login", 0) != 0);
		return started(screen);
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("YPZP", Context.MODE_PRIVATE);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that activity started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
