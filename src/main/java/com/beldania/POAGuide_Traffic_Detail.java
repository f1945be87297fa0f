/*
 * Shows a map with built-in zoom and the traffic layer on, centred on the city passed as
 * "key_data_object" and titled with its name. The city's position string holds longitude and
 * latitude separated by "x".
 */
package com.beldania;

import android.os.Bundle;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.xml.entity.CityInfoEntity;

/**
 * 显示交通情况
 *
 */
public class POAGuide_Traffic_Detail extends MapActivity{

	private TextView textView;
	private MapView mMapView;
	private MapController mMapController;
	private CityInfoEntity positionEntity;
	private GeoPoint point;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_guide_traffic);
		init();
	}
	
	private void init(){
		textView=(TextView)findViewById(R.id.title);
		mMapView=(MapView)findViewById(R.id.traffic_mapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setTraffic(true); //开启了路况信息显示
		mMapController=mMapView.getController();
		positionEntity=(CityInfoEntity)getIntent().getSerializableExtra("key_data_object");
		textView.setText(positionEntity.getName());
		// Example: "120.5x30.25" splits into longitude 120.5 and latitude 30.25; the string has to
		// contain the "x" and two parsable numbers.
		String[] posInfo=positionEntity.getszPosition().split("x");
		float longitude=Float.parseFloat(posInfo[0]);
		float latitude=Float.parseFloat(posInfo[1]);
		// Latitude goes first, both scaled by 1E6 and truncated to int: 30.25 becomes 30250000 and
		// 120.5 becomes 120500000.
		point = new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		mMapController.setCenter(point);
	}
	
}
