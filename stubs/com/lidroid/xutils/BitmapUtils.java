// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils.BitmapUtils): display() downloads the
// picture with java.net.HttpURLConnection on a background thread, decodes it with BitmapFactory
// (inPreferredConfig = the config given to configDefaultBitmapConfig, BitmapFactory's own default
// until then) and sets it on the ImageView on the main thread; when display() was called again for
// the same view meanwhile, only the latest URL is shown. A failed download or decode leaves the view
// as it is. No caching. The host comes from XUtilsHost (system property "xutils.host").
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

public class BitmapUtils {
	private static final int TIMEOUT = 15 * 1000;

	private Bitmap.Config bitmapConfig;

	/** The URL last asked for each view; touched on the main thread only. */
	private final WeakHashMap<ImageView, String> latest = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public void display(final ImageView imageView, final String url) {
		latest.put(imageView, url);
		if (url == null || url.length() == 0) {
			return;
		}
		final Bitmap.Config config = bitmapConfig;
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = load(url, config);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(latest.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}, "xutils-bitmap");
		thread.setDaemon(true);
		thread.start();
	}

	private static Bitmap load(String url, Bitmap.Config config) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(XUtilsHost.rewrite(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			byte[] data = HttpUtils.readAll(conn.getInputStream());
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (config != null) {
				options.inPreferredConfig = config;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
