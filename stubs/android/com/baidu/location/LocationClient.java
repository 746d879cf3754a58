// Stand-in for the phone's location service (a device): between start() and stop(), requestLocation() hands the listeners the city in System property "location.city".
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted = false;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(LocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public void requestLocation() {
		final String city = System.getProperty("location.city");
		if (!mStarted || city == null || city.length() == 0) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LocationResult result = new LocationResult(city);
				for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
					listener.onReceiveLocation(result);
				}
			}
		});
	}
}
