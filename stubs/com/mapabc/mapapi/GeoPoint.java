// Stands in for GeoPoint of the MapABC map SDK (not in any registry): latitude and longitude in
// millionths of a degree.
package com.mapabc.mapapi;

public class GeoPoint {
	
	private int mLatitudeE6;
	private int mLongitudeE6;
	
	public GeoPoint(int latitudeE6, int longitudeE6){
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
	
	public int getLatitudeE6(){
		return mLatitudeE6;
	}
	
	public int getLongitudeE6(){
		return mLongitudeE6;
	}
}
