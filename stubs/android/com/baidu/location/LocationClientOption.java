// Stand-in for the phone's location service (a device): the request options, stored as given.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	private String mCoorType;
	private int mScanSpan;
	private boolean mIsNeedAddress;
	private boolean mOpenGps;
	private boolean mLocationNotify;
	private boolean mIgnoreKillProcess;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int span) {
		mScanSpan = span;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setLocationNotify(boolean notify) {
		mLocationNotify = notify;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		mIgnoreKillProcess = ignore;
	}
}
