/*
 * Serves as the hub of the app. onCreate wires every id in buttons to onClick, which starts the
 * screen matching the id, registers one receiver for two actions, runs the launching intent
 * through handleIntent and only then starts the upgrade check. onNewIntent reuses handleIntent,
 * and onDestroy unregisters the receiver and clears instance.
 */
package com.calnezo.poa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calnezo.airport.guide.POA_Guide;
import com.calnezo.airport.net.FreeWifiSelectAirport;
import com.calnezo.flight.FlightQuery;
import com.calnezo.service.Pull_FlightDynamic_Service;
import com.calnezo.settings.FeedBack_Messages_Activity;
import com.calnezo.settings.More_Help;
import com.calnezo.settings.POA_More;
import com.calnezo.settings.POA_More_About;
import com.calnezo.settings.SignIn;
import com.calnezo.ticket.BookingTicketsActivity;
import com.comm.POA_UserInfo;
import com.comm.POCommon;
import com.util.UpgradeInfo;
import com.weibo.operation.Weibo_Authorization;

/**
 * Main screen: nine buttons open the top-level screens. It checks for a newer client, ends the
 * program on "quit_programe" and answers the "main_activity" and "load_subactivity" broadcasts.
 */
public class POA_Main extends Activity implements View.OnClickListener {

	/** Set while the main screen exists. */
	public static POA_Main instance;

	/**
	 * Each id here has a case in onClick, so the switch always sets an intent; a new button needs
	 * both an entry here and a case.
	 */
	private final int[] buttons = { R.id.flight_info_btn, R.id.booking_ticket_btn,
			R.id.flight_guide_btn, R.id.free_net_btn, R.id.person_center_btn, R.id.feedback_btn,
			R.id.share_btn, R.id.help_btn, R.id.about_us_btn };

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent start;
			// Any other action is the load_subactivity one, the only other action in the filter;
			// clearing it and setting the class named in SUBACTIVITY_CLASS_NAME makes the copy an
			// explicit launch.
			if (POCommon.FILTER_BACK_MAIN_ACTIVITY.equals(intent.getAction())) {
				// singleTask (manifest): brings this screen forward and closes those above it
				start = new Intent(context, POA_Main.class);
			} else {
				// the broadcast's extras go on to the named screen
				start = new Intent(intent).setAction(null)
						.setClassName(context, intent.getStringExtra(POCommon.SUBACTIVITY_CLASS_NAME));
			}
			startActivity(start);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poa_main);
		instance = this;
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
		IntentFilter filter = new IntentFilter(POCommon.FILTER_BACK_MAIN_ACTIVITY);
		filter.addAction(POCommon.FILTER_LOAD_SUBACTIVITY);
		// RECEIVER_NOT_EXPORTED, available from Android 13, limits delivery to broadcasts from
		// this app; older versions take the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		handleIntent(getIntent());
		// A quit request finishes the activity inside handleIntent, so returning skips the upgrade
		// check for a screen that is closing.
		if (isFinishing())
			return;
		// Created on the main thread, the Handler runs handleMessage there; what 1 carries a ready
		// AlertDialog.Builder in obj, and other codes are ignored.
		new UpgradeInfo(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					((AlertDialog.Builder) msg.obj).show();
			}
		}).getUpgradeInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then return this intent rather than the one that created the
		// screen.
		setIntent(intent);
		handleIntent(intent);
	}

	/** key_data_object may also hold the ClientApkEntity of the download notification: then the screen only shows. */
	private void handleIntent(Intent intent) {
		// A quit request wins over the booking flag; anything else leaves the screen as it is.
		if (POCommon.QUIT_PROGRAME.equals(intent.getStringExtra(POCommon.BUNDLE_KEY_DATA_OBJECT))) {
			stopService(new Intent(this, Pull_FlightDynamic_Service.class));
			finish();
		} else if (intent.getBooleanExtra(POCommon.SHOWBOOKINGACTIVITY, false)) {
			startActivity(new Intent(this, BookingTicketsActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.flight_info_btn:
			intent = new Intent(this, FlightQuery.class);
			break;
		case R.id.booking_ticket_btn:
			intent = new Intent(this, BookingTicketsActivity.class);
			break;
		case R.id.flight_guide_btn:
			intent = new Intent(this, POA_Guide.class);
			break;
		case R.id.free_net_btn:
			intent = new Intent(this, FreeWifiSelectAirport.class);
			break;
		case R.id.person_center_btn:
			if (POA_UserInfo.isLogin(this)) {
				intent = new Intent(this, POA_More.class);
				break;
			}
			intent = new Intent(this, SignIn.class);
			break;
		case R.id.feedback_btn:
			intent = new Intent(this, FeedBack_Messages_Activity.class);
			break;
		case R.id.share_btn:
			// same text as the share row of POA_More
			intent = new Intent(this, Weibo_Authorization.class);
			intent.putExtra(POCommon.BUNDLE_KEY_DATA_OBJECT, "大力推荐\"示例航班\"，可以在全国各个机场免费上网，查询相关信息，还有贴心的行程向导自动提醒，非常实用方便！@示例航班");
			break;
		case R.id.help_btn:
			intent = new Intent(this, More_Help.class);
			break;
		case R.id.about_us_btn:
			intent = new Intent(this, POA_More_About.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Cleared only if it still points here, so a later instance set in its own onCreate keeps
		// it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
