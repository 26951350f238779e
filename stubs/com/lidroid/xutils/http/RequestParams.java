// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils.http.RequestParams): the form fields of
// a request. addBodyParameter(String, String) adds a field; addBodyParameter(String, File) adds a
// file and turns the body into multipart/form-data (a later file of the same name replaces the
// earlier one, as in xUtils). Values are form-encoded as UTF-8 here, as xUtils does; a null value is
// sent empty. getContentType() and writeBody() are the stand-in's link to its HttpUtils.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());

	public RequestParams() {
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public String getContentType() {
		if (fileParams.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	public void writeBody(OutputStream out) throws IOException {
		if (fileParams.isEmpty()) {
			StringBuilder form = new StringBuilder();
			for (String[] param : bodyParams) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1], "UTF-8"));
			}
			out.write(form.toString().getBytes("UTF-8"));
			return;
		}
		for (String[] param : bodyParams) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param[1] + "\r\n");
		}
		for (Map.Entry<String, File> param : fileParams.entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ param.getKey() + "\"; filename=\"" + param.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(param.getValue());
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
