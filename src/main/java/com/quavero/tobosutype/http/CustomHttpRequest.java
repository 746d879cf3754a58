/*
 * Immutable holder that pairs a request id and a URL with the callback SingleHttpClient calls,
 * using that id, when the request finishes.
 */
package com.quavero.tobosutype.http;

public class CustomHttpRequest {
	private final int iRequestId;
	private final String iUrl;
	private final IHttpCallback iCallback;

	public CustomHttpRequest(int aRequestId, String aUrl, IHttpCallback aCallback) {
		iRequestId = aRequestId;
		iUrl = aUrl;
		iCallback = aCallback;
	}

	public int getRequestId() {
		return iRequestId;
	}

	public String getUrl() {
		return iUrl;
	}

	public IHttpCallback getCallback() {
		return iCallback;
	}
}
