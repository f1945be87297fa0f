// Stands in for BDLocationListener of the Baidu location SDK (not in any registry).
package com.baidu.location;

public interface BDLocationListener {
	
	void onReceiveLocation(BDLocation location);
	
	void onReceivePoi(BDLocation poiLocation);
}
