/*
 * Checks the six sample picture slots of YangBanActivity for a logged-in member. It covers which
 * slots show a picture, preview through Show2Activity and its ShowFragment2, and upload through an
 * ACTION_PICK result. Gallery is a content provider under the authority "gallery.test" whose
 * single row names a file in its _data column. A picked URI therefore points at a real picture, or
 * at a missing file for the failure case. The @Before hook makes undecodable data decode to null,
 * which that failure case relies on.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ypzp.fragment.ShowFragment2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SampleTest extends AppTest {
	/**
	 * Slot i is PICS[i] and its upload button is UPS[i]; index 0 is the first slot.
	 */
	private static final int[] PICS = { R.id.yangbantu1, R.id.yangbantu2, R.id.yangbantu3, R.id.yangbantu4,
			R.id.yangbantu5, R.id.yangbantu6 };
	private static final int[] UPS = { R.id.yangbanup1, R.id.yangbanup2, R.id.yangbanup3, R.id.yangbanup4,
			R.id.yangbanup5, R.id.yangbanup6 };

	/** As on a phone, a file that holds no picture decodes to null. */
	@Before
	public void realPicturesOnly() {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	@Test
	public void slotsPreviewAndUpload() throws IOException {
		YangBanActivity screen = openSamples();
		for (int i = 0; i < 6; i++) {
			// Only the first slot starts with a picture, and every button reads "上传".
			assertEquals(i == 0, slot(screen, i).getDrawable() != null);
			assertEquals("上传", ((TextView) screen.findViewById(UPS[i])).getText().toString());
		}
		slot(screen, 0).performClick();
		Intent preview = started(screen);
		// The preview intent carries the picture's address in "msg1".
		assertTrue(preview.getStringExtra("msg1").endsWith("/gold.png"));
		Show2Activity show = open(Show2Activity.class, preview);
		await(() -> viewer(show) != null);
		assertTrue(viewer(show) instanceof ShowFragment2);
		// The fragment's arguments hold the same "msg1" as the intent.
		assertEquals(preview.getStringExtra("msg1"), viewer(show).getArguments().getString("msg1"));
		assertNotNull(ballPicture(viewer(show)));

		// Uploads into the sixth slot, index 5.
		click(screen, UPS[5]);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The request code is the slot number, 6 for index 5.
		assertEquals(6, pick.requestCode);
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		await(() -> slot(screen, 5).getDrawable() != null);
		assertTrue(slot(screen, 5).getDrawable() != null);
		// The dialog shown while uploading is closed once the new picture is in place.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		slot(screen, 5).performClick();
		// After the upload the slot previews a different address, one ending in ".webp".
		assertTrue(started(screen).getStringExtra("msg1").endsWith(".webp"));
	}

	@Test
	public void emptySlotAndCancelledPick() {
		YangBanActivity screen = openSamples();
		slot(screen, 1).performClick();
		// An empty slot refuses preview with a toast and starts nothing.
		assertEquals("您没有样板不能预览", ShadowToast.getTextOfLatestToast());
		assertNull(started(screen));
		click(screen, UPS[1]);
		Intent pick = started(screen);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancelled pick sends nothing, so no dialog ever appears.
		assertNull(ShadowDialog.getLatestDialog());
		// a picture whose file cannot be read: nothing is sent, and the screen says so
		click(screen, UPS[1]);
		shadowOf(screen).receiveResult(started(screen), Activity.RESULT_OK,
				new Intent().setData(galleryRow(new File("/nonexistent/picked.png"))));
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static YangBanActivity openSamples() {
		login("13800000000", "123456");
		YangBanActivity screen = open(YangBanActivity.class, new Intent());
		// Slot pictures load in the background; once the first one is shown, the member's samples
		// have arrived.
		await(() -> slot(screen, 0).getDrawable() != null);
		return screen;
	}

	private static ImageView slot(Activity screen, int i) {
		return (ImageView) screen.findViewById(PICS[i]);
	}

	private static Fragment viewer(Show2Activity show) {
		// The viewer fragment is looked up by the tag "content_fragment".
		return show.getFragmentManager().findFragmentByTag("content_fragment");
	}

	/** A picture picked in a gallery app: a small real picture in a file of its own. */
	private static Uri picture() throws IOException {
		// Writes a 16 by 16 PNG to a temp file. This is real image data, since the @Before hook
		// makes invalid data decode to null.
		File file = File.createTempFile("picked", ".png");
		OutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return galleryRow(file);
	}

	/** The row that the Gallery app gives for file. */
	private static Uri galleryRow(File file) {
		// Registers the provider before the URI is built, so the authority resolves in this test's
		// context.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		return Uri.parse("content://gallery.test" + file.getAbsolutePath());
	}

	/** A gallery app whose rows hold {_id, _display_name, _data}: the file is the row's path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[] { "_id", "_display_name", "_data" });
			// The row ignores projection and selection. It holds _id 1, the last path segment as
			// _display_name and the whole path as _data; for the example above these are
			// "picked1.png" and "/tmp/picked1.png".
			row.addRow(new Object[] { 1, uri.getLastPathSegment(), uri.getPath() });
			return row;
		}

		@Override
		public String getType(Uri uri) {
			// Every row is reported as a PNG, the missing file's included.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider only answers reads: insert returns null, and delete and update change
			// nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
