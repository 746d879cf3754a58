package com.quavero.tobosutype.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpServer {
	private static HttpServer sInstance = null;
	private final AsyncHttpClient mClient = new AsyncHttpClient();

	private HttpServer() {
	}

	public static synchronized HttpServer getInstance() {
		if (sInstance == null) {
			sInstance = new HttpServer();
		}
		return sInstance;
	}

	public void requestPOST(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		mClient.post(url, params, handler);
	}
}
