// Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils.http.client.HttpRequest): only its
// HttpMethod enum, which the app passes to HttpUtils.send. The stand-in sends a body for POST only.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
