// Small working replacement for xUtils 2's HttpRequest: only the HttpMethod choice the callers use.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST, unlike xUtils, which also lists PUT, DELETE, HEAD and more.
		 */
		GET, POST
	}

	private HttpRequest() {
	}
}
