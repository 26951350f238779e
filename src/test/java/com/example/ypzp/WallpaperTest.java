/*
 * Walks through the wallpaper screens for a logged-in member. They can be reached by version and
 * model on BizhiActivity, or by style through FengGeActivity and FengGe2Activity; both paths end
 * in ShowActivity. ShowActivity lists the wallpapers in a row and shows the chosen one in a viewer
 * fragment tagged "content_fragment", whose mBall field holds the display mode in moshi. Its VR
 * button opens VRActivity with the wallpaper's "vrlink", or shows a toast when there is none.
 * Pickers run through choose(), which hands their result back to the screen by hand.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ball.Ball;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WallpaperTest extends AppTest {
	@Test
	public void byModelInViewerAndVr() {
		login("13800000000", "123456");
		BizhiActivity screen = open(BizhiActivity.class, new Intent());
		// Version row 0 is "标准版", and that version's model row 0 is "YP-101".
		choose(screen, R.id.banbenlayout, BanBenChooseActivity.class, R.id.banben_listview, 0);
		assertEquals("标准版", text(screen, R.id.banbenchoosetv));
		choose(screen, R.id.xinghaolayout, XingHaoChooseActivity.class, R.id.modle_listview, 0);
		assertEquals("YP-101", text(screen, R.id.xinghaochoosetv));
		click(screen, R.id.look_bt);
		ShowActivity show = showing(started(screen));
		assertEquals(Arrays.asList("北欧", "日式"), names(show));

		View modes = viewer(show).getView();
		// The viewer's mode is read straight from its Ball, which starts in mode 1.
		Ball ball = ReflectionHelpers.getField(viewer(show), "mBall");
		assertNotNull(ballPicture(viewer(show)));
		assertEquals(1, ball.moshi);
		// The type label toggles the mode from 1 to 2 and shows the new mode's name; text1 and
		// text2 pick modes 1 and 2 directly.
		modes.findViewById(R.id.type).performClick();
		assertEquals("鱼眼模式", text(modes, R.id.type));
		assertEquals(2, ball.moshi);
		modes.findViewById(R.id.text1).performClick();
		assertEquals(1, ball.moshi);
		modes.findViewById(R.id.text2).performClick();
		assertEquals(2, ball.moshi);

		click(show, R.id.vr_bt);
		Intent vr = started(show);
		assertEquals("http://shop.example/vr/1111.html", vr.getStringExtra("vrlink"));
		WebView page = (WebView) open(VRActivity.class, vr).findViewById(R.id.webview);
		// VRActivity loads exactly the vrlink it was given into its WebView.
		assertEquals("http://shop.example/vr/1111.html", shadowOf(page).getLastLoadedUrl());

		// tapping the second wallpaper puts it in the viewer, still in the mode chosen
		row(show).getChildAt(1).performClick();
		// A new view means the viewer fragment was replaced for the tapped wallpaper.
		await(() -> viewer(show).getView() != modes);
		assertTrue(viewer(show).getArguments().getString("msg1").endsWith("/green.png"));
		// The mode chosen earlier carries over to the new viewer.
		assertEquals("鱼眼模式", text(viewer(show).getView(), R.id.type));
		// the second wallpaper has no VR page: its VR button says so
		click(show, R.id.vr_bt);
		assertEquals("未设置VR", ShadowToast.getTextOfLatestToast());
		assertNull(started(show));
	}

	@Test
	public void byModelChecksAndNoVr() throws IOException {
		login("13800000000", "123456");
		BizhiActivity screen = open(BizhiActivity.class, new Intent());
		click(screen, R.id.xinghaolayout);
		// Without a version, the model picker does not open.
		assertEquals("请选择版本", ShadowToast.getTextOfLatestToast());
		// Clears the toasts, so the next assertion passes only if the look button itself shows the
		// toast.
		ShadowToast.reset();
		click(screen, R.id.look_bt);
		assertEquals("请选择版本", ShadowToast.getTextOfLatestToast());
		assertNull(started(screen));
		choose(screen, R.id.banbenlayout, BanBenChooseActivity.class, R.id.banben_listview, 1);
		// a gateway's error page comes instead of the models: the picker says so
		click(screen, R.id.xinghaolayout);
		Intent models = started(screen);
		// The gateway answers with status 200 but an HTML page, so the picker cannot read any
		// models and warns about the network instead.
		throughGateway(200, "<html><body>502 Bad Gateway</body></html>", () -> open(XingHaoChooseActivity.class, models));
		assertEquals("您当前的网络不稳定", ShadowToast.getTextOfLatestToast());
		// Opening the picker again with the normal server works; row 2 for version 1 is "YP-203".
		choose(screen, R.id.xinghaolayout, XingHaoChooseActivity.class, R.id.modle_listview, 2);
		assertEquals("YP-203", text(screen, R.id.xinghaochoosetv));
		// another version drops the chosen model
		choose(screen, R.id.banbenlayout, BanBenChooseActivity.class, R.id.banben_listview, 0);
		// Changing the version resets the model label to "请选择", so look now asks for a model.
		assertEquals("请选择", text(screen, R.id.xinghaochoosetv));
		click(screen, R.id.look_bt);
		assertEquals("请选择型号", ShadowToast.getTextOfLatestToast());
		assertNull(started(screen));

		choose(screen, R.id.xinghaolayout, XingHaoChooseActivity.class, R.id.modle_listview, 1);
		click(screen, R.id.look_bt);
		ShowActivity show = showing(started(screen));
		// Version 1 with model row 1 has a single wallpaper, "欧式", and it has no VR page.
		assertEquals(Arrays.asList("欧式"), names(show));
		click(show, R.id.vr_bt);
		assertEquals("未设置VR", ShadowToast.getTextOfLatestToast());
		assertNull(started(show));
	}

	@Test
	public void byStyle() {
		login("13800000000", "123456");
		FengGeActivity styles = open(FengGeActivity.class, new Intent());
		tap(styles, R.id.fengge_listview, 1);
		FengGe2Activity subs = open(FengGe2Activity.class, started(styles));
		tap(subs, R.id.fengge_listview, 1);
		Intent next = started(subs);
		// The style path marks the show screen with comeflag 2.
		assertEquals(2, next.getIntExtra("comeflag", 0));
		ShowActivity show = showing(next);
		assertEquals(Arrays.asList("YP-201"), names(show));
		assertTrue(viewer(show).getArguments().getString("msg1").endsWith("/gold.png"));
		assertNotNull(ballPicture(viewer(show)));
		click(show, R.id.vr_bt);
		assertEquals("http://shop.example/vr/2122.html", started(show).getStringExtra("vrlink"));
	}

	/** Opens a picker from the layout, taps row pos and hands its result back. */
	private static void choose(Activity screen, int layout, Class<? extends Activity> picker, int list, int pos) {
		click(screen, layout);
		Intent asked = started(screen);
		// setup() takes the picker through create, start and resume, so its list request goes out.
		Activity chooser = Robolectric.buildActivity(picker, asked).setup().get();
		tap(chooser, list, pos);
		// Picking a row must finish the picker.
		assertTrue(chooser.isFinishing());
		// Robolectric does not route the picker's result back by itself, so its code and intent
		// are delivered to the screen here.
		shadowOf(screen).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	private static void tap(Activity screen, int list, int pos) {
		ListView view = (ListView) screen.findViewById(list);
		// The list fills after a server answer, so tapping waits until row pos exists; pos 2 needs
		// at least 3 rows.
		await(() -> view.getAdapter() != null && view.getAdapter().getCount() > pos);
		shadowOf(view).performItemClick(pos);
	}

	private static ShowActivity showing(Intent intent) {
		ShowActivity show = open(ShowActivity.class, intent);
		await(() -> viewer(show) != null);
		return show;
	}

	private static Fragment viewer(ShowActivity show) {
		return show.getFragmentManager().findFragmentByTag("content_fragment");
	}

	private static ViewGroup row(ShowActivity show) {
		// The first child of the list holds one view per wallpaper, in order.
		return (ViewGroup) ((ViewGroup) show.findViewById(R.id.listView)).getChildAt(0);
	}

	private static List<String> names(ShowActivity show) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < row(show).getChildCount(); i++) {
			names.add(text(row(show).getChildAt(i), R.id.xinghao));
		}
		return names;
	}

	private static String text(Activity screen, int id) {
		// Going through the decor view lets one lookup serve both activities and fragment views.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
