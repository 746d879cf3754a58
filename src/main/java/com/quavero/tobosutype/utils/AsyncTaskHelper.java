package com.quavero.tobosutype.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;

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
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						bytes.write(buf, 0, n);
					}
					in.close();
					return bytes.toByteArray();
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
				if (listener != null) {
					listener.onDataDownload(result);
				}
			}
		}.execute(url);
	}
}
