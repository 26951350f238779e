/*
 * Drives the order history, OrderJiLuActivity, after a login. It checks the header total and the
 * fields of the three seeded orders, the date-range filter in the 筛选 pop-up with its validation
 * toasts, and paging that runs out or fails. openHistory waits for the three rows before each test
 * goes on; more() and pick() reach the pop-up and its DatePickerDialog through Robolectric's
 * latest pop-up and dialog.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

public class OrderTest extends AppTest {
	@Test
	public void historyShowsOrdersAndFiltersByDate() {
		OrderJiLuActivity screen = openHistory();
		assertEquals("您目前总数量为8支，以下是符合条件的订单",
				((TextView) screen.findViewById(R.id.title_TX)).getText().toString());
		// rows() returns the unwrapped adapter, so position 0 is the first order and not a header
		// view.
		View row = rows(screen).getView(0, null, null);
		assertEquals("YP20250312091500", text(row, R.id.dingdanbianhao));
		assertEquals("标准版", text(row, R.id.banbenbianhao));
		assertEquals("YP-102", text(row, R.id.chanpinxinghao));
		assertEquals("5", text(row, R.id.chanpinshuliang));
		assertEquals("500.00", text(row, R.id.dingdanjine));
		// The order time is split into a two-digit month with 月, a day and an hour:minute field.
		assertEquals("03月", text(row, R.id.month));
		assertEquals("12", text(row, R.id.day));
		assertEquals("09:15", text(row, R.id.time));
		assertEquals("YP20250105103000", text(rows(screen).getView(2, null, null), R.id.dingdanbianhao));

		View pop = more(screen);
		// pick takes a 1-based month: 2 goes to the picker as 1, and the field reads it back as
		// 2月.
		pick(pop.findViewById(R.id.timestart), 2025, 2, 1);
		pick(pop.findViewById(R.id.timeend), 2025, 2, 20);
		assertEquals("2025年2月20日", text(pop, R.id.timeend));
		pop.findViewById(R.id.sure).performClick();
		// The chosen range leaves one order.
		await(() -> rows(screen).getCount() == 1);
		assertEquals("YP20250220153000", text(rows(screen).getView(0, null, null), R.id.dingdanbianhao));
		assertEquals(1, rows(screen).getCount());

		// A fresh pop-up click is used for resetting, yet the old pop reference is still read
		// below, so the pop-up's content view is reused between openings.
		more(screen).findViewById(R.id.restart).performClick();
		await(() -> rows(screen).getCount() == 3);
		assertEquals("请选择开始日期", text(pop, R.id.timestart));
		assertEquals(3, rows(screen).getCount());
	}

	@Test
	public void dateRangeChecks() {
		OrderJiLuActivity screen = openHistory();
		View pop = more(screen);
		pop.findViewById(R.id.sure).performClick();
		assertEquals("请先选择开始日期", ShadowToast.getTextOfLatestToast());
		pop.findViewById(R.id.timeend).performClick();
		// Without a start date, tapping the end date opens no picker.
		assertNull(ShadowDialog.getLatestDialog());
		pick(pop.findViewById(R.id.timestart), 2025, 3, 1);
		assertEquals("2025年3月1日", text(pop, R.id.timestart));
		pop.findViewById(R.id.sure).performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		pick(pop.findViewById(R.id.timeend), 2025, 2, 1);
		// An end before the start is refused and the end field keeps its prompt.
		assertEquals("日期选择不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择结束时间", text(pop, R.id.timeend));
		// Clearing toasts makes the same toast text below prove a new toast.
		ShadowToast.reset();
		pick(pop.findViewById(R.id.timeend), 2025, 3, 1);
		// An end equal to the start is refused too, so the range has to end after its start.
		assertEquals("日期选择不正确", ShadowToast.getTextOfLatestToast());
		pick(pop.findViewById(R.id.timeend), 2025, 3, 31);
		assertEquals("2025年3月31日", text(pop, R.id.timeend));
		// a new start date asks for the end date again
		pick(pop.findViewById(R.id.timestart), 2025, 1, 1);
		// Changing the start date clears the end date back to its prompt.
		assertEquals("请选择结束时间", text(pop, R.id.timeend));
		// None of these steps applies a filter, so all three rows stay.
		assertEquals(3, rows(screen).getCount());
	}

	@Test
	public void pagingPastTheEndAndRefresh() {
		OrderJiLuActivity screen = openHistory();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);
		pull(list, true);
		// Pulling up past the last page keeps the three rows without adding any.
		assertEquals(3, rows(screen).getCount());
		pull(list, false);
		// Pulling down reloads page 1 with the same rows, first order first.
		assertEquals(3, rows(screen).getCount());
		assertEquals("YP20250312091500", text(rows(screen).getView(0, null, null), R.id.dingdanbianhao));
	}

	@Test
	public void pullsThatFailOrFindNoPageLetGo() throws IOException {
		OrderJiLuActivity screen = openHistory();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);
		// page 2 fails, then is asked again; an answer with no page in it lets go too
		throughGateway(502, "", () -> pull(list, true));
		List<String> asked = throughGateway(200, "{\"status\":1,\"msg\":\"成功\",\"amount\":8}", () -> pull(list, true));
		// The second gateway's first form still asks p=2, so the failed page was not counted.
		assertTrue(asked.get(0), asked.get(0).contains("&p=2&"));
		assertEquals(3, rows(screen).getCount());
	}

	private static OrderJiLuActivity openHistory() {
		login("13800000000", "123456");
		OrderJiLuActivity screen = open(OrderJiLuActivity.class, new Intent());
		await(() -> rows(screen).getCount() == 3);
		return screen;
	}

	private static ListAdapter rows(OrderJiLuActivity screen) {
		ListAdapter a = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView().getAdapter();
		// Unwraps only when the list wrapped its adapter, otherwise returns it as is.
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the 筛选 pop-up and returns its content. */
	private static View more(OrderJiLuActivity screen) {
		click(screen, R.id.more);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a date field and sets the date in its picker. */
	private static void pick(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, hence month - 1.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition already holds, so await makes just one idle pass to run the work the OK
		// button posted.
		await(() -> true);
	}
}
