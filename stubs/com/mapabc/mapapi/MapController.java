// Stands in for MapController of the MapABC map SDK (not in any registry): it moves its MapView's centre.
package com.mapabc.mapapi;

public class MapController {
	
	private MapView mMapView;
	
	MapController(MapView mapView){
		mMapView = mapView;
	}
	
	public void setCenter(GeoPoint point){
		mMapView.setMapCenter(point);
	}
}
