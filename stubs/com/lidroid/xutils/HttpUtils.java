// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils.HttpUtils): send() really sends the request
// with java.net.HttpURLConnection on a background thread ("xutils-http") and answers on the main
// thread, as xUtils does. The requests of one HttpUtils go one at a time, in the order they were
// sent (a pool of one thread, which ends once no request waits). The answer is onSuccess with
// the body (UTF-8) as ResponseInfo.result for a status below 300, else onFailure with the status
// as HttpException.getExceptionCode() (0 when the connection failed).
// POST sends the RequestParams as a form (application/x-www-form-urlencoded, UTF-8) or, once a
// File was added, as multipart/form-data. The host comes from XUtilsHost (system property
// "xutils.host"). Only what the app calls: send() returns nothing (xUtils returns an HttpHandler
// no caller keeps), and callbacks get onSuccess/onFailure only (no caller overrides onStart or
// onLoading).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;

	private final ThreadPoolExecutor queue = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

				@Override
				public Thread newThread(Runnable run) {
					Thread thread = new Thread(run, "xutils-http");
					thread.setDaemon(true);
					return thread;
				}
			});

	public HttpUtils() {
	}

	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		queue.execute(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(XUtilsHost.rewrite(url))
							.openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					if (method == HttpRequest.HttpMethod.POST && params != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", params.getContentType());
						OutputStream out = conn.getOutputStream();
						params.writeBody(out);
						out.close();
					}
					int code = conn.getResponseCode();
					if (code < 300) {
						final String body = new String(readAll(conn.getInputStream()), "UTF-8");
						handler.post(new Runnable() {

							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						});
					} else {
						fail(handler, callBack, new HttpException(code, conn.getResponseMessage()));
					}
				} catch (Exception e) {
					fail(handler, callBack, new HttpException(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void fail(Handler handler, final RequestCallBack<String> callBack,
			final HttpException error) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
