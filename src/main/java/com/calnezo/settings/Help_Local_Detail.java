/*
 * Lists three fixed tips for connection problems, each with the same help icon, and opens a
 * coverage-area or network-instruction screen when one is tapped. When the cached SSID information
 * is still valid, the first tip is rewritten to name the SSID for the user's current city.
 */
package com.calnezo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.SimpleList_Adapter;
import com.calnezo.airport.net.Airport_Wifi_CoverArea;
import com.calnezo.airport.net.WifiNetworkInstruction;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.calnezo.poa.wifi.SSIDInfo;
import com.comm.POA_UserInfo;

public class Help_Local_Detail extends Head_Title_Activity {
	
	/**
	 * Kept the same length as helpImages, with one icon for each tip.
	 */
	private String[] helpString={"请确认连接的是AIRPORT-Free-WIFI网络",
				"请确认您处于免费无线网络的覆盖范围之内",
				"无线网络受客流环境干扰较大，请多尝试重新连接"
	};
	private int[] helpImages={R.drawable.list_icon_help,
			R.drawable.list_icon_help,
			R.drawable.list_icon_help
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_local_detail);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText("帮助");
		
		ListView listView = (ListView) findViewById(R.id.list);
		
		boolean isExpired;
		SSIDInfo ssidInfo = new SSIDInfo(this);
		isExpired = ssidInfo.isExpired();
		// When the information is expired, an update starts with a callback that does nothing, so
		// this screen keeps the default first tip.
		if (isExpired) {
			SSIDInfo.Callback callback = new SSIDInfo.Callback() {
				
				@Override
				public void cb(boolean success) {
				}
			};
			ssidInfo.update(callback);
		} else {
			String cityName = POA_UserInfo.getCurrentCity(Help_Local_Detail.this);
			String ssid = ssidInfo.getSpecialSSIDByCity(cityName);
			helpString[0] = "请确认连接的是"+ssid+"网络";
		}
		
		SimpleList_Adapter adapter = new SimpleList_Adapter(Help_Local_Detail.this, helpImages, helpString);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 1, the coverage tip, opens the coverage-area screen; rows 0 and 2 both open
				// the network instructions.
				if(position == 1){
					Intent intent = new Intent(Help_Local_Detail.this, Airport_Wifi_CoverArea.class);
					startActivity(intent);
				}else{
					Intent detail = new Intent(Help_Local_Detail.this, WifiNetworkInstruction.class);
					startActivity(detail);
				}
			}
		});
		
	}
}
