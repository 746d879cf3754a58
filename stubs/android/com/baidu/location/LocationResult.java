// Stand-in for the phone's location service (a device): one fix, holding its city.
package com.baidu.location;

public class LocationResult {
	private final String mCity;

	public LocationResult(String city) {
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}
}
