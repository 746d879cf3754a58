package com.quavero.tobosutype.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Executors;

public class HttpServer {
	private static HttpServer sInstance = null;
	private final AsyncHttpClient mClient = new AsyncHttpClient();

	private HttpServer() {
		// One request at a time, so replies arrive in the order the requests were sent.
		mClient.setThreadPool(Executors.newSingleThreadExecutor());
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
