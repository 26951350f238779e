// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils.http.ResponseInfo): a successful
// answer; the app reads only the public field result (the response body).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
