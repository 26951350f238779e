package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ypzp.fragment.ShowFragment2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SampleTest extends AppTest {
	private static final int[] PICS = { R.id.yangbantu1, R.id.yangbantu2, R.id.yangbantu3, R.id.yangbantu4,
			R.id.yangbantu5, R.id.yangbantu6 };
	private static final int[] UPS = { R.id.yangbanup1, R.id.yangbanup2, R.id.yangbanup3, R.id.yangbanup4,
			R.id.yangbanup5, R.id.yangbanup6 };

	@Test
	public void slotsPreviewAndUpload() throws IOException {
		YangBanActivity screen = openSamples();
		for (int i = 0; i < 6; i++) {
			assertEquals(i == 0, slot(screen, i).getDrawable() != null);
			assertEquals("上传", ((TextView) screen.findViewById(UPS[i])).getText().toString());
		}
		slot(screen, 0).performClick();
		Intent preview = started(screen);
		assertTrue(preview.getStringExtra("msg1").endsWith("/gold.png"));
		Show2Activity show = open(Show2Activity.class, preview);
		await(() -> viewer(show) != null);
		assertTrue(viewer(show) instanceof ShowFragment2);
		assertEquals(preview.getStringExtra("msg1"), viewer(show).getArguments().getString("msg1"));
		assertNotNull(ballPicture(viewer(show)));

		click(screen, UPS[5]);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(6, pick.requestCode);
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		await(() -> slot(screen, 5).getDrawable() != null);
		assertTrue(slot(screen, 5).getDrawable() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		slot(screen, 5).performClick();
		assertTrue(started(screen).getStringExtra("msg1").endsWith(".webp"));
	}

	@Test
	public void emptySlotAndCancelledPick() {
		YangBanActivity screen = openSamples();
		slot(screen, 1).performClick();
		assertEquals("您没有样板不能预览", ShadowToast.getTextOfLatestToast());
		assertNull(started(screen));
		click(screen, UPS[1]);
		Intent pick = started(screen);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static YangBanActivity openSamples() {
		login("13800000000", "123456");
		YangBanActivity screen = open(YangBanActivity.class, new Intent());
		await(() -> slot(screen, 0).getDrawable() != null);
		return screen;
	}

	private static ImageView slot(Activity screen, int i) {
		return (ImageView) screen.findViewById(PICS[i]);
	}

	private static Fragment viewer(Show2Activity show) {
		return show.getFragmentManager().findFragmentByTag("content_fragment");
	}

	/** A gallery row {_id, _data, ...} holding a small real picture. */
	private static Uri picture() throws IOException {
		ContentResolver gallery = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = gallery.query(picked, null, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
		c.close();
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return picked;
	}
}
