/*
 * Walks the payment screens: activation by payment for a member not yet activated, the online
 * order form with its version and model choosers and price total, the confirm screen's Alipay and
 * WeChat choices, and a session ended by a newer login. No payment completes here: Alipay ends
 * with the failure toast and WeChat starts WXPayEntryActivity with error code -1, which
 * assertUnpaidWx checks.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ypzp.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {
	@Test
	public void activateByPayment() {
		// Stores the session a login leaves for a member not activated (phone, flag 4) without
		// going through LoginActivity.
		prefs().edit().putString("phone", "13700000000").putInt("login", 4).commit();
		ActivateChooseActivity choose = open(ActivateChooseActivity.class, new Intent());
		click(choose, R.id.reg_twochooselayout);
		// wxread is set to 1 here and to 2 by the order form's pay button, so its value tells
		// which screen started the payment.
		assertEquals(1, prefs().getInt("wxread", 0));
		PayActivateActivity pay = open(PayActivateActivity.class, started(choose));
		click(pay, R.id.zfblayout);
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.wxlayout);
		assertUnpaidWx(pay);
	}

	@Test
	public void orderOnline() {
		login("13800000000", "123456");
		PayOLActivity ol = open(PayOLActivity.class, new Intent());
		// Waits for the address the service sends in place of the prompt text.
		await(() -> !text(ol, R.id.addressET).equals("请选择收货地址"));
		assertEquals("广东省深圳市南山区科技园路1号", text(ol, R.id.addressET));
		click(ol, R.id.phone);
		assertEquals("tel:400-123-4567", started(ol).getDataString());
		click(ol, R.id.banbenTX);
		pick(ol, BanBenChooseActivity.class, R.id.banben_listview, 1);
		assertEquals("豪华版(￥180)", text(ol, R.id.banbenTX));
		click(ol, R.id.xinghaoTX);
		pick(ol, XingHaoChooseActivity.class, R.id.modle_listview, 0);
		assertEquals("YP-201", text(ol, R.id.xinghaoTX));
		type(ol, R.id.numberET, "3");
		// Version price 180 times 3 gives 540, shown as "￥ 540.00".
		assertEquals("￥ 540.00", text(ol, R.id.price_TX));
		assertEquals("(豪华版(￥180)/YP-201)*3(件)", text(ol, R.id.banben_TX));
		click(ol, R.id.gopayBt);
		assertEquals(2, prefs().getInt("wxread", 0));
		Intent next = started(ol);
		assertEquals(PayOLSureActivity.class.getName(), next.getComponent().getClassName());
		// Joins the extras with "/": version id, model id, address id, amount and total price.
		assertEquals("2/21/1/3/540.00", next.getStringExtra("vid") + "/" + next.getStringExtra("mid") + "/"
				+ next.getStringExtra("aid") + "/" + next.getStringExtra("amount") + "/" + next.getStringExtra("zprice"));
		PayOLSureActivity sure = open(PayOLSureActivity.class, next);
		assertEquals("￥540.00", text(sure, R.id.price));
		click(sure, R.id.zfblayout);
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		click(sure, R.id.wxlayout);
		assertUnpaidWx(sure);
		// logged in again elsewhere, this session has ended: the Alipay order's answer (no order string) sends it home
		prefs().edit().putInt("login", 0).commit();
		login("13800000000", "123456");
		PayOLSureActivity stale = open(PayOLSureActivity.class, next);
		click(stale, R.id.zfblayout);
		await(stale::isFinishing);
		assertEquals(MainActivity.class.getName(), started(stale).getComponent().getClassName());
		// The ended session sets the login flag to 9 and goes home.
		assertEquals(9, prefs().getInt("login", 0));
	}

	@Test
	public void orderFormRefusesAndResets() {
		login("13800000000", "123456");
		PayOLActivity ol = open(PayOLActivity.class, new Intent());
		await(() -> !text(ol, R.id.addressET).equals("请选择收货地址"));
		click(ol, R.id.xinghaoTX);
		assertEquals("请选择版本", ShadowToast.getTextOfLatestToast());
		click(ol, R.id.banbenTX);
		Intent request = started(ol);
		// Result code 2 answers the version chooser and 3 answers the model chooser below.
		shadowOf(ol).receiveResult(request, 2, new Intent().putExtra("title", "标准版(￥100)").putExtra("id", "1")
				.putExtra("price", "100"));
		click(ol, R.id.xinghaoTX);
		shadowOf(ol).receiveResult(started(ol), 3, new Intent().putExtra("title", "YP-101").putExtra("id", "11"));
		assertEquals(View.VISIBLE, ol.findViewById(R.id.layoutet).getVisibility());
		type(ol, R.id.numberET, "");
		// An empty amount gives a price of "￥ 0.0", and paying then asks for an amount.
		assertEquals("￥ 0.0", text(ol, R.id.price_TX));
		click(ol, R.id.gopayBt);
		assertEquals("请填写订购的数量", ShadowToast.getTextOfLatestToast());
		type(ol, R.id.numberET, "2");
		shadowOf(ol).receiveResult(request, 2, new Intent().putExtra("title", "豪华版(￥180)").putExtra("id", "2")
				.putExtra("price", "180"));
		// Choosing another version clears the model, the amount and the price and hides layoutet.
		assertEquals("请选择", text(ol, R.id.xinghaoTX));
		assertEquals("", text(ol, R.id.numberET));
		assertEquals("￥ 0.0", text(ol, R.id.price_TX));
		assertEquals(View.GONE, ol.findViewById(R.id.layoutet).getVisibility());
	}

	/** Opens the chooser the screen started for a result, clicks row position, and hands its result back. */
	private static void pick(PayOLActivity ol, Class<? extends BaseActivity> screen, int list, int position) {
		Intent request = started(ol);
		BaseActivity chooser = open(screen, request);
		ListView rows = (ListView) chooser.findViewById(list);
		// Waits until the service's rows fill the adapter past the wanted position.
		await(() -> rows.getAdapter() != null && rows.getCount() > position);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		// Forwards the chooser's own result code and intent, as the system does when it finishes.
		shadowOf(ol).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	private static void assertUnpaidWx(BaseActivity screen) {
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent wx = started(screen);
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Defaults to 0, so an intent without the error code fails the check.
		assertEquals(-1, wx.getIntExtra("_wxapi_baseresp_errcode", 0));
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
