// Stand-in for xUtils 2 (com.lidroid.xutils): not a class of the library, but the one place where
// the stand-in's HttpUtils and BitmapUtils pick the host they talk to. The Java system property
// "xutils.host" (for example "http://127.0.0.1:8099") gives a scheme, host and port; every request
// and picture URL then keeps its own path and query and gets that scheme, host and port. Unset or
// empty, a URL is used as written.
package com.lidroid.xutils;

import java.net.MalformedURLException;
import java.net.URL;

public class XUtilsHost {
	public static final String PROPERTY = "xutils.host";

	private XUtilsHost() {
	}

	/** The URL to open for url: url itself, or its path and query on the configured host. */
	public static String rewrite(String url) {
		String host = System.getProperty(PROPERTY);
		if (host == null || host.length() == 0 || url == null) {
			return url;
		}
		try {
			URL to = new URL(host);
			URL from = new URL(url);
			return new URL(to.getProtocol(), to.getHost(), to.getPort(), from.getFile())
					.toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}
}
