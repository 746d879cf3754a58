// Stand-in for the zhy image loader: hands on to Universal Image Loader.
package com.zhy.utils;

import android.widget.ImageView;

public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader sInstance = null;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	public void loadImage(String path, ImageView imageView, boolean isFromNet) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, imageView);
	}
}
