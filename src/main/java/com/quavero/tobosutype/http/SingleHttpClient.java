/*
 * Runs GET requests one at a time on a single daemon worker thread and delivers each result on the
 * main thread. doAsyncRequest adds a request to either end of a shared queue and wakes the worker.
 * The worker waits in takeRequest until work arrives, then execute fetches the URL and posts the
 * status and body to the request's callback. StopRequestThread detaches the singleton, drops
 * queued requests and ends the worker once its current request is done.
 */
package com.quavero.tobosutype.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.LinkedList;

import android.os.Handler;
import android.os.Looper;

public class SingleHttpClient {
	private static SingleHttpClient sInstance = null;

	private final LinkedList<CustomHttpRequest> iQueue = new LinkedList<CustomHttpRequest>();
	private final Handler iMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because the main thread also reads it outside the queue lock, in the posted
	 * delivery runnable.
	 */
	private volatile boolean iRunning = true;

	public static synchronized SingleHttpClient Instance() {
		if (sInstance == null) {
			sInstance = new SingleHttpClient();
		}
		return sInstance;
	}

	private SingleHttpClient() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				CustomHttpRequest request;
				while ((request = takeRequest()) != null) {
					execute(request);
				}
			}
		}, "SingleHttpClient");
		thread.setDaemon(true);
		thread.start();
	}

	public void doAsyncRequest(CustomHttpRequest aRequest, boolean aAtEnd) {
		synchronized (iQueue) {
			if (aAtEnd) {
				iQueue.addLast(aRequest);
			} else {
				// addFirst puts the request ahead of everything queued, but it still waits for any
				// request already running.
				iQueue.addFirst(aRequest);
			}
			iQueue.notifyAll();
		}
	}

	public void StopRequestThread() {
		synchronized (SingleHttpClient.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
		synchronized (iQueue) {
			iRunning = false;
			iQueue.clear();
			iQueue.notifyAll();
		}
	}

	private CustomHttpRequest takeRequest() {
		synchronized (iQueue) {
			// The loop waits again after a wakeup that brings no work. Returning null ends the
			// worker loop when the client is stopped or the thread is interrupted.
			while (iRunning && iQueue.isEmpty()) {
				try {
					iQueue.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return iRunning ? iQueue.removeFirst() : null;
		}
	}

	private void execute(final CustomHttpRequest aRequest) {
		// status stays -1 and body stays null when the connection fails before a response code is
		// read.
		int status = -1;
		String body = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(new URI(aRequest.getUrl()).toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			status = conn.getResponseCode();
			// For codes 400 and above the body is in the error stream, which can be null, leaving
			// body null.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				body = new String(HttpPost.readAll(in), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		final int vStatus = status;
		final String vBody = body;
		iMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A stop between the fetch and delivery drops the callback.
				if (iRunning && aRequest.getCallback() != null) {
					aRequest.getCallback().onComplete(aRequest.getRequestId(), vStatus, vBody);
				}
			}
		});
	}
}
