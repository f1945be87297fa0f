/*
 * Shows four hints after a free Wi-Fi login fails, under a title and a white Cancel button in the
 * header that closes the screen. Tapping one of the first two hints opens the system Wi-Fi
 * settings screen, and tapping either of the last two closes this screen.
 */
package com.calnezo.airport.net;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.NameList_Adapter;
import com.calnezo.poa.R;

import java.util.ArrayList;

public class WifiLoginFailureDetail extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_login_failure_detail);
		
		TextView textTitle = (TextView)findViewById(R.id.title);
		textTitle.setText(R.string.free_wifi_login_failure_title);
		
		Button btnBack = (Button)findViewById(R.id.head_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText(R.string.cancel);
		btnBack.setTextColor(Color.WHITE);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ArrayList<String> arrTitles = new ArrayList<String>();
		// The hints are read in this order, and the click handler depends on it: positions 0 and 1
		// open Wi-Fi settings, and positions 2 and 3 finish.
		String[] s = {getString(R.string.free_wifi_login_failure_ture_on_wifi),
				getString(R.string.free_wifi_login_failure_ap_name),
				getString(R.string.free_wifi_login_failure_coverage),
				getString(R.string.free_wifi_login_failure_retry)};
		for(String ss : s)
			arrTitles.add(ss);
		NameList_Adapter adapter = new NameList_Adapter(getApplicationContext(),arrTitles);
		ListView listView = (ListView)findViewById(R.id.listWifiLoginFailure);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adpter, View view, int position, long id) {
				
				switch(position)
				{
				case 0:
				{
					// This action string opens the system Wi-Fi settings screen. The same action
					// is used for the access point hint.
					Intent intent = new Intent("android.settings.WIFI_SETTINGS");
					startActivity(intent);
				}
				break;
				case 1:
				{
					Intent intent = new Intent("android.settings.WIFI_SETTINGS");
					startActivity(intent);
				}
				break;
				case 2:
					// Both remaining hints just finish, returning to the activity that opened this
					// one.
					finish();
					break;
				case 3:
					finish();
					break;
				}
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
	}

}
