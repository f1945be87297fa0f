// Stands in for LocationClient of the Baidu location SDK (not in any registry). No location service is
// asked: start() reports, once, on the main thread, the address set by setLocation() or the system
// property "location.addr" as a network fix (161); with none set it reports "no fix" (62).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	
	private static String sAddrStr = System.getProperty("location.addr");
	
	private ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private volatile boolean mStarted = false;
	
	/**
	 * The context is ignored here, while the SDK's client uses it to reach its location service.
	 */
	public LocationClient(Context context){
	}
	
	/**
	 * Sets the address that later fixes report, e.g. "广东省深圳市南山区"; null means no fix.
	 */
	public static void setLocation(String addrStr){
		sAddrStr = addrStr;
	}
	
	public void setLocOption(LocationClientOption option){
	}
	
	public void registerLocationListener(BDLocationListener listener){
		mListeners.add(listener);
	}
	
	public boolean isStarted(){
		return mStarted;
	}
	
	public void start(){
		mStarted = true;
		final String addrStr = sAddrStr;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if(!mStarted){
					return;
				}
				BDLocation location = (addrStr == null)
						? new BDLocation(BDLocation.TypeCriteriaException, null)
						: new BDLocation(BDLocation.TypeNetWorkLocation, addrStr);
				for(BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)){
					listener.onReceiveLocation(location);
				}
			}
		});
	}
	
	public void stop(){
		mStarted = false;
	}
}
