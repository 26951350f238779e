/*
 * Robolectric tests for the address screens. One adds, deletes and edits addresses through
 * AddressActivity and AddAddressActivity, checking validation messages and the province, city and
 * district wheels. The other picks an address for an order from PayOLActivity. Both log in as the
 * seeded user, whose only address at the start is SEED, and read rows back through the list
 * adapter's getView, skipping the PullToRefreshListView's header and footer views.
 */
package com.example.ypzp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

public class AddressTest extends AppTest {
	/**
	 * Laid out as row() prints it: name/tel/province, city and district/street.
	 */
	private static final String SEED = "张三/13800000000/广东省深圳市南山区/科技园路1号";

	@Test
	public void addDeleteAndEditAddresses() throws Exception {
		login("13800000000", "123456");
		AddressActivity list = list(1);
		// The trailing /默认 means the default marker is visible on the seed row.
		assertEquals(SEED + "/默认", row(list, 0));
		click(list, R.id.addressadd_bt);
		AddAddressActivity form = open(AddAddressActivity.class, started(list));
		// With the form empty, the name check fails first; the region check is reached only once a
		// name and phone are typed.
		click(form, R.id.address_sure_bt);
		assertEquals("收货人不能为空", ((EditText) form.findViewById(R.id.nameet)).getError().toString());
		type(form, R.id.nameet, "李四");
		type(form, R.id.phoneet, "15200000001");
		click(form, R.id.address_sure_bt);
		assertEquals("请选择收货地区", ShadowToast.getTextOfLatestToast());
		View wheels = wheels(form);
		// Turning the province to index 1 reloads the city wheel and also the district wheel, for
		// that province's first city.
		turn(wheels, R.id.id_province, 1);
		assertArrayEquals(new String[] { "杭州市", "宁波市", "温州市" }, items(wheels, R.id.id_city));
		assertArrayEquals(new String[] { "上城区", "西湖区", "拱墅区" }, items(wheels, R.id.id_district));
		turn(wheels, R.id.id_city, 1);
		assertArrayEquals(new String[] { "海曙区", "鄞州区" }, items(wheels, R.id.id_district));
		turn(wheels, R.id.id_district, 1);
		wheels.findViewById(R.id.btn_confirm).performClick();
		// Confirm closes the pop-up and writes province, city and district joined without
		// separators into the address field.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("浙江省宁波市鄞州区", ((TextView) form.findViewById(R.id.address)).getText().toString());
		click(form, R.id.address_sure_bt);
		assertEquals("街道地址不能为空", ((EditText) form.findViewById(R.id.address2)).getError().toString());
		type(form, R.id.address2, "中山路8号");
		click(form, R.id.morenBt);
		save(form);

		list = list(2);
		// Saving the new address as the default took the marker off the seed, so only one row
		// shows it.
		assertEquals(SEED + "/", row(list, 0));
		assertEquals("李四/15200000001/浙江省宁波市鄞州区/中山路8号/默认", row(list, 1));
		rowView(list, 1).findViewById(R.id.shanchu).performClick();
		AddressActivity shown = list;
		// Deletion is asynchronous; the test waits for both the toast and the list shrinking to
		// one row.
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && count(shown) == 1);
		assertEquals(SEED + "/", row(list, 0));

		// the seed address again made the default, the wheels left alone: its saved district stays
		rowView(list, 0).findViewById(R.id.bianji).performClick();
		form = open(AddAddressActivity.class, started(list));
		assertEquals("编辑收货地址", ((TextView) form.findViewById(R.id.title)).getText().toString());
		assertEquals("张三", ((EditText) form.findViewById(R.id.nameet)).getText().toString());
		// The seed is no longer the default at this point, so the radio button opens unchecked.
		assertFalse(((RadioButton) form.findViewById(R.id.morenBt)).isChecked());
		click(form, R.id.morenBt);
		save(form);
		assertEquals(SEED + "/默认", row(list(1), 0));
	}

	@Test
	public void pickAddressForOrder() {
		login("13800000000", "123456");
		PayOLActivity order = open(PayOLActivity.class, new Intent());
		click(order, R.id.addressET);
		AddressActivity list = open(AddressActivity.class, started(order));
		await(() -> count(list) == 1);
		ListView rows = rows(list);
		// ListView positions include header views, so the row index is shifted by the header
		// count.
		rows.performItemClick(rowView(list, 0), rows.getHeaderViewsCount(), 0);
		assertTrue(list.isFinishing());
		assertEquals(4, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		// The picked address comes back with result code 4, a title made of region and street with
		// no separator, and id 1.
		assertEquals("广东省深圳市南山区科技园路1号/1", picked.getStringExtra("title") + "/" + picked.getStringExtra("id"));
	}

	private static AddressActivity list(int size) {
		AddressActivity list = open(AddressActivity.class, new Intent().putExtra("flag", 0));
		// The assert repeats the wait's condition so a wrong count fails here with both numbers
		// shown.
		await(() -> count(list) == size);
		assertEquals(size, count(list));
		return list;
	}

	private static ListView rows(AddressActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.address_listview)).getRefreshableView();
	}

	private static int count(AddressActivity list) {
		ListView rows = rows(list);
		// No adapter before the first load counts as 0; the wrapped adapter's count includes
		// headers and footers, so they are subtracted.
		return rows.getAdapter() == null ? 0
				: rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	private static View rowView(AddressActivity list, int i) {
		ListView rows = rows(list);
		// Builds a fresh row view for the position instead of reading an on-screen child, so rows
		// can be checked without layout.
		return rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
	}

	/** name/tel/district/street/默认 (when marked default) as the row shows them. */
	private static String row(AddressActivity list, int i) {
		View row = rowView(list, i);
		String text = "";
		for (int id : new int[] { R.id.name, R.id.phone, R.id.address1, R.id.address2 }) {
			// Each field is followed by a slash, so a row that is not the default ends in a slash,
			// for example SEED + "/".
			text += ((TextView) row.findViewById(id)).getText() + "/";
		}
		return text + (row.findViewById(R.id.moren_img).getVisibility() == View.VISIBLE ? "默认" : "");
	}

	/** Opens the wheels pop-up and returns its view. */
	private static View wheels(AddAddressActivity form) {
		click(form, R.id.addresslayout);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Turns a wheel as a user's fling does: NumberPicker moves and tells its listener. */
	private static void turn(View wheels, int id, int value) throws Exception {
		// The public setValue does not call the value-change listener, so the private method is
		// called with notify set to true to reach WheelView's listeners as a fling would.
		Method move = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		move.setAccessible(true);
		move.invoke(wheels.findViewById(id), value, true);
	}

	private static String[] items(View wheels, int id) {
		// These are the strings WheelView.setViewAdapter set on the picker.
		return ((NumberPicker) wheels.findViewById(id)).getDisplayedValues();
	}

	private static void save(AddAddressActivity form) {
		click(form, R.id.address_sure_bt);
		// A successful save finishes the form; the toast is checked only after that.
		await(form::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}
}
