/*
 * Application object that sets up shared services for the whole process at startup. A location
 * client's listener writes the city into mLocationResult whenever that view has been set. The
 * image loader and its display options are used by the activities. The static instance,
 * imageLoader and options are set in onCreate, which the platform runs before any activity starts.
 */
package com.quavero.tobosutype.global;

import android.app.Application;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationListener;
import com.baidu.location.LocationResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavero.tobosutype.R;

public class MyApplication extends Application {
	private static MyApplication instance;
	public LocationClient mLocationClient;
	public TextView mLocationResult;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new LocationListener() {
			@Override
			public void onReceiveLocation(LocationResult location) {
				if (mLocationResult != null) {
					mLocationResult.setText(location.getCity());
				}
			}
		});

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Loading, empty-URI and failed images all show the same default drawable, and loaded
		// bitmaps are kept in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.decorate_default)
				.showImageForEmptyUri(R.drawable.decorate_default)
				.showImageOnFail(R.drawable.decorate_default)
				.cacheInMemory(true)
				.build();
	}
}
