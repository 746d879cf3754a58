/*
 * Downloads a URL's bytes in a background AsyncTask and passes them to a listener on the main
 * thread. The result is null for any status other than 200 and for any exception, so listeners
 * must handle null.
 */
package com.quavero.tobosutype.utils;

import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;

import com.quavero.tobosutype.http.HttpPost;

public class AsyncTaskHelper {

	public interface OnDataDownloadListener {
		void onDataDownload(byte[] result);
	}

	public void dataDownload(String url, final OnDataDownloadListener listener) {
		new AsyncTask<String, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(String... params) {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(params[0]).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					return HttpPost.readAll(conn.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			@Override
			protected void onPostExecute(byte[] result) {
				// A null listener is allowed. The download still runs, and its result is dropped.
				if (listener != null) {
					listener.onDataDownload(result);
				}
			}
		}.execute(url);
	}
}
