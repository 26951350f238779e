/*
 * Drives MainCenterActivity after a login through AppTest.login and checks the members pop-up list
 * with its paging, the nickname round trip through NameActivity, log-out, and the ending of a
 * session whose stored login time belongs to an earlier login. Every test logs in first because
 * the centre works from the session kept in prefs(). Pages asked by the members list are read back
 * from the "page" log tag, and the first members answer from the "String1111111" tag. The rename
 * test sets the seed nickname back at its end, so later tests still find it.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The member centre of 13800000000: its members list, nickname and log-out, and the stale-session rule. */
public class CentreTest extends AppTest {
	@Test
	public void centreShowsMembersAndPages() {
		login("13800000000", "123456");
		MainCenterActivity centre = open(MainCenterActivity.class, new Intent());
		// Clicking the count opens a PopupWindow, and the latest pop-up the application shadow saw
		// is taken as the members list.
		click(centre, R.id.numberlayout);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		PullToRefreshListView list = (PullToRefreshListView) popup.getContentView().findViewById(R.id.listView);
		TextView number = (TextView) centre.findViewById(R.id.number);
		// Waits on all three signs (count no longer "(0)", rows present, answer logged), so the
		// assertions below never see a half-filled screen.
		await(() -> !"(0)".equals(number.getText().toString()) && !rows(list).isEmpty()
				&& !ShadowLog.getLogsForTag("String1111111").isEmpty());
		assertEquals("样品小店", ((TextView) centre.findViewById(R.id.text1)).getText().toString());
		List<String> rows = rows(list);
		// The last row is expected to be the other member, its name followed by two spaces and
		// "(".
		assertTrue(rows.toString(), rows.get(rows.size() - 1).startsWith("13900000000  ("));
		// Both count labels equal the row count: with 2 rows, the centre and the pop-up both read
		// "(2)".
		assertEquals("(" + rows.size() + ")", number.getText().toString());
		assertEquals("(" + rows.size() + ")", ((TextView) popup.getContentView().findViewById(R.id.numbertext)).getText().toString());
		assertTrue(ShadowLog.getLogsForTag("String1111111").get(0).msg.contains("\"status\":1"));
		// pull up: page 2 is asked, it is empty, the list stays
		long t = SystemClock.uptimeMillis();
		// A real drag rather than pull(): DOWN at y 300, MOVE from 280 to 20 in steps of 20, then
		// UP at 20, an upward drag of 280 pixels that must start a pull-up refresh for the next
		// assertion to pass.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 20; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 20, 0));
		assertTrue(list.isRefreshing());
		// Read before any waiting, so the page has to be logged as the request is sent.
		assertEquals("2", lastPage());
		await(() -> !list.isRefreshing());
		// Page 2 is empty, so the rows must equal the ones captured before the pull.
		assertEquals(rows, rows(list));
		// opened again after the list was read: no new-member dot
		MainCenterActivity again = open(MainCenterActivity.class, new Intent());
		await(() -> !"(0)".equals(((TextView) again.findViewById(R.id.number)).getText().toString()));
		// The new-member dot stays hidden once the list has been read in the earlier centre.
		assertEquals(View.GONE, again.findViewById(R.id.msgimage).getVisibility());
	}

	@Test
	public void membersPageAfterFailureAndReturn() throws IOException {
		login("13800000000", "123456");
		// Built with Robolectric directly instead of open(), because the controller is needed to
		// drive pause, stop and restart below.
		ActivityController<MainCenterActivity> centre = Robolectric.buildActivity(MainCenterActivity.class,
				new Intent()).setup();
		click(centre.get(), R.id.numberlayout);
		PullToRefreshListView list = (PullToRefreshListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		await(() -> !rows(list).isEmpty());
		// page 2 fails: the list lets go and page 2 is asked again
		throughGateway(502, "", () -> pull(list, true));
		pull(list, true);
		assertEquals("2", lastPage());
		// left and come back to: the list starts at page 1 again, so the next pull asks page 2
		centre.pause().stop().restart().start().resume();
		awaitAnswers();
		pull(list, true);
		assertEquals("2", lastPage());
	}

	@Test
	public void nicknameGoesBackToCentre() {
		login("13800000000", "123456");
		MainCenterActivity centre = open(MainCenterActivity.class, new Intent());
		TextView text1 = (TextView) centre.findViewById(R.id.text1);
		await(() -> "样品小店".equals(text1.getText().toString()));
		click(centre, R.id.text1);
		// NameActivity is started at once on the click, so no waiting is needed before reading the
		// intent.
		Intent asked = started(centre);
		assertEquals(NameActivity.class.getName(), asked.getComponent().getClassName());
		Intent result = rename(asked, "小店B");
		assertEquals("小店B", result.getStringExtra("title"));
		// Hands the rename result back with result code 9; the centre must show the name and store
		// it under "name".
		shadowOf(centre).receiveResult(asked, 9, result);
		assertEquals("小店B", text1.getText().toString());
		assertEquals("小店B", prefs().getString("name", ""));
		// kept by the service: the centre opened again shows it; then the seed's nickname goes back
		MainCenterActivity again = open(MainCenterActivity.class, new Intent());
		TextView text2 = (TextView) again.findViewById(R.id.text1);
		await(() -> "小店B".equals(text2.getText().toString()));
		assertEquals("小店B", text2.getText().toString());
		// Reuses the same request intent to put the seed nickname back on the service for later
		// tests.
		rename(asked, "样品小店");
	}

	@Test
	public void logOutGoesHome() {
		login("13800000000", "123456");
		MainCenterActivity centre = open(MainCenterActivity.class, new Intent());
		click(centre, R.id.tuichulayout);
		// Log-out sets the login flag to 9, starts MainActivity and finishes the centre.
		assertEquals(9, prefs().getInt("login", 0));
		assertEquals(MainActivity.class.getName(), started(centre).getComponent().getClassName());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void staleSessionGoesHome() {
		login("13800000000", "123456");
		String old = prefs().getString("logintime", "");
		// Clearing the flag matters: login() waits for a non-zero flag, and a leftover 1 would let
		// it return before the second login is done.
		prefs().edit().putInt("login", 0).commit();
		login("13800000000", "123456");
		// Puts back the time of the first login, so the stored session no longer matches the
		// newest one.
		prefs().edit().putString("logintime", old).commit();
		MainCenterActivity centre = open(MainCenterActivity.class, new Intent());
		await(centre::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(9, prefs().getInt("login", 0));
		assertEquals(MainActivity.class.getName(), started(centre).getComponent().getClassName());
	}

	/** Types nickname into NameActivity and sends it; returns the result it gives back (code 9). */
	private static Intent rename(Intent asked, String nickname) {
		NameActivity screen = open(NameActivity.class, asked);
		type(screen, R.id.phone_et, nickname);
		click(screen, R.id.goactivate_bt);
		await(screen::isFinishing);
		// NameActivity must finish with result code 9, the code the centre is handed in the test
		// above.
		assertEquals(9, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	/** The page the members list asked last. */
	private static String lastPage() {
		List<ShadowLog.LogItem> pages = ShadowLog.getLogsForTag("page");
		// Takes the last "page" log entry; it throws if the list never logged a page.
		return pages.get(pages.size() - 1).msg;
	}

	/** The member rows the pop-up list shows. */
	private static List<String> rows(PullToRefreshListView list) {
		// The refreshable ListView wraps its adapter in a HeaderViewListAdapter, which adds header
		// and footer views; unwrapping counts member rows only.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row for each
			// position.
			View row = adapter.getView(i, null, list.getRefreshableView());
			rows.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return rows;
	}
}
