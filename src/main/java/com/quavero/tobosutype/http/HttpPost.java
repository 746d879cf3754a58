/*
 * Sends form-encoded POST requests with HttpURLConnection and reads response bodies. doPost
 * returns the decoded body for a 200 response, and null for any other status or any exception.
 * readAll is also used by SingleHttpClient and AsyncTaskHelper to drain response streams.
 */
package com.quavero.tobosutype.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpPost {

	public static String doPost(String url, Map<String, String> params, String charset) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null keys are skipped and null values are sent as empty; for example,
					// {a=null, b=x} becomes a=&b=x.
					if (entry.getKey() == null) {
						continue;
					}
					String value = entry.getValue() == null ? "" : entry.getValue();
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
							.append(URLEncoder.encode(value, charset));
				}
			}
			// The body bytes are built before connecting so their exact length can be declared for
			// fixed-length streaming.
			byte[] data = body.toString().getBytes(charset);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Only 200 counts as success; 201 or 204 also return null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream. Each pass copies only the n bytes actually
		// read, not the whole buffer.
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
