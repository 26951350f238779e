package com.example.ypzp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import shopservice.ShopService;

/** Base of the screen tests: one web-service stand-in for the run, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ShopService service;
	private static final List<Activity> opened = new ArrayList<Activity>();

	@BeforeClass
	public static void startService() {
		if (service == null) {
			service = ShopService.start(0);
			System.setProperty("xutils.host", "http://127.0.0.1:" + service.getPort());
		}
	}

	/**
	 * Ends the code screens' 60 s countdowns now, as if the minute had passed, without idling, so their threads
	 * stop in this test instead of ticking into a later test's views; then lets the last answers in.
	 */
	@After
	public void settle() throws Exception {
		List<String> counting = new ArrayList<String>();
		for (Activity screen : opened) {
			try {
				Field time = screen.getClass().getDeclaredField("time");
				time.setAccessible(true);
				time.setInt(screen, 0);
				counting.add(screen.getClass().getName() + "$TimeRun.run");
			} catch (NoSuchFieldException e) {
				// not a screen with a countdown
			}
		}
		opened.clear();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (String run : counting) {
				if (Arrays.toString(thread.getValue()).contains(run)) {
					thread.getKey().join(3000);
				}
			}
		}
		awaitAnswers();
	}

	/** Waits until every request sent so far is answered (no xutils-http thread left) and the answers are handled. */
	protected static void awaitAnswers() {
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "xutils-http".equals(t.getName())));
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

	/**
	 * Runs step with every request answered by a gateway instead of the web service (HTTP code and
	 * body, as a proxy or a dropped service answers), waits for the answers and returns the forms it got.
	 */
	protected static List<String> throughGateway(int code, String body, Runnable step) throws IOException {
		List<String> forms = new CopyOnWriteArrayList<String>();
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] page = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, page.length == 0 ? -1 : page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gateway.start();
		String service = System.getProperty("xutils.host");
		System.setProperty("xutils.host", "http://127.0.0.1:" + gateway.getAddress().getPort());
		try {
			step.run();
			awaitAnswers();
		} finally {
			System.setProperty("xutils.host", service);
			gateway.stop(0);
		}
		return forms;
	}

	/** Pulls the list as a user does: refreshing state, then the listener the screen wired; waits until it lets go. */
	protected static void pull(PullToRefreshListView list, boolean up) {
		PullToRefreshBase.OnRefreshListener2 listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		list.setRefreshing(false);
		if (up) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
		await(() -> !list.isRefreshing());
		org.junit.Assert.assertFalse(list.isRefreshing());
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

	/** The picture that the viewer's ball downloaded (null when none came). */
	protected static Bitmap ballPicture(Fragment viewer) {
		Object ball = ReflectionHelpers.getField(viewer, "mBall");
		await(() -> ReflectionHelpers.getField(ball, "picture") != null);
		return ReflectionHelpers.getField(ball, "picture");
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("YPZP", Context.MODE_PRIVATE);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		opened.add(activity);
		return activity;
	}

	/** The screen that activity started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for activity to start a screen and returns its intent. */
	protected static Intent next(Activity activity) {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return started(activity);
	}

	/** Types code one character a box from boxes[first] on; the boxes move the window's focus (mirrored into Robolectric's getCurrentFocus). */
	protected static void typeBoxes(Activity screen, int[] boxes, String code, int first) {
		for (int i = 0; i < code.length(); i++) {
			View focus = screen.getWindow().getCurrentFocus();
			org.junit.Assert.assertEquals(boxes[first + i], focus.getId());
			shadowOf(screen).setCurrentFocus(focus);
			type(screen, boxes[first + i], code.substring(i, i + 1));
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
