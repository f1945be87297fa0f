/*
 * An activity that shows the Wi-Fi instruction layout and wires its one settings button.
 */
package com.calnezo.airport.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.calnezo.poa.R;

/**
 * Shows how to join the airport Wi-Fi; the button opens the system Wi-Fi settings.
 */
public class WifiNetworkInstruction extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_network_instruction);

		findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the system Wi-Fi settings screen over this one, so Back returns here
				// after joining.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}
}
