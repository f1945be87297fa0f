// Stands in for MapView of the MapABC map SDK (not in any registry): it keeps its centre and traffic flag
// and draws only a plain background, no map.
package com.mapabc.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	
	private MapController mController = new MapController(this);
	private GeoPoint mCenter;
	private boolean mTraffic = false;
	
	public MapView(Context context, AttributeSet attrs){
		super(context, attrs);
		setBackgroundColor(0xFFE6E2D8);
	}
	
	/**
	 * Empty body, so no zoom buttons appear, unlike the SDK's MapView, which shows them when
	 * passed true.
	 */
	public void setBuiltInZoomControls(boolean on){
	}
	
	public void setTraffic(boolean on){
		mTraffic = on;
	}
	
	public boolean isTraffic(){
		return mTraffic;
	}
	
	public MapController getController(){
		return mController;
	}
	
	void setMapCenter(GeoPoint point){
		mCenter = point;
		invalidate();
	}
	
	public GeoPoint getMapCenter(){
		return mCenter;
	}
}
