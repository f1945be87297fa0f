/*
 * Embeds one of two child activities in its container, chosen by whether Wi-Fi is connected:
 * Airport_Wifi_Online when it is, Airport_Wifi_CoverArea otherwise. switchLayout starts the chosen
 * child through the local activity manager and puts its decor view in place of the container's
 * contents. A handler runnable repeats that choice, first 60 s after creation or resume and then
 * every 10 s by posting itself again. Pausing and destruction remove the runnable.
 */
package com.calnezo.airport.net;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.calnezo.poa.R;

public class FreeWifiSelectAirport extends ActivityGroup {

	private static final int TIME_INTERVAL = 10 * 1000; //10秒钟检查一次网络连接;
	private static final int TIME_SHOTAFTER = 60 * 1000; //60秒钟后检查网络连接; 
	private Handler mHandler;
	private Runnable mCheckTimeTask; 

	private LinearLayout container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.free_wifi_select_airport);

		container = (LinearLayout) findViewById(R.id.container);

		switchLayout();

		
		
		mHandler = new Handler();
		mCheckTimeTask = new Runnable() {

			@Override
			public void run() {

				// check if we are still connected.
				switchLayout();

				// Uses uptimeMillis, the clock that Handler.postAtTime expects, so the task runs
				// again 10 s after this run.
				long l = SystemClock.uptimeMillis();
				
				//每隔十秒钟检查一次
				mHandler.postAtTime(this, l + TIME_INTERVAL);
			}

		};
		
		//延迟检查网络连接
		mHandler.postDelayed(mCheckTimeTask, TIME_SHOTAFTER);

	}
	private boolean isWifiConnected(){
		ConnectivityManager connMgr = (ConnectivityManager)

		getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifi.isConnected();
	}
	private void switchLayout() {
		Intent intent = null;
		String name=null;
		if (isWifiConnected()) {

			intent = new Intent(this, Airport_Wifi_Online.class);
			name = Airport_Wifi_Online.class.getName();

		} else {

			intent = new Intent(this, Airport_Wifi_CoverArea.class);
			name = Airport_Wifi_CoverArea.class.getName();
		}

		// The class name serves as the child's id, so each of the two children is tracked under
		// its own id.
		Window w = getLocalActivityManager().startActivity(name, intent);

		View view = w.getDecorView();

		ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(

		ViewGroup.LayoutParams.FILL_PARENT,

		ViewGroup.LayoutParams.FILL_PARENT);

		view.setLayoutParams(param);

		// The previous child's view is removed first, so the container only ever holds the page
		// chosen by the latest check.
		container.removeAllViews();

		container.addView(view);

	}

	public void onResume() {
		super.onResume();
		
		mHandler.postDelayed(mCheckTimeTask, TIME_SHOTAFTER);

	}

	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mCheckTimeTask);
		
	}
	
	@Override
	public void onDestroy()
	{
		mHandler.removeCallbacks(mCheckTimeTask);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is returned unhandled without calling super, so this group's own back handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
