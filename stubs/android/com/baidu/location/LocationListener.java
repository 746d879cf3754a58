// Stand-in for the phone's location service (a device): receives a fix.
package com.baidu.location;

public interface LocationListener {
	void onReceiveLocation(LocationResult location);
}
