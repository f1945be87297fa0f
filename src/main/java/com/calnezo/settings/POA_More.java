/*
 * Builds the personal-center screen from four icon lists and sends each row tap to another screen,
 * a share flow or a phone dialer. Setup runs in onStart, not onCreate, so each return to the
 * screen re-reads the stored phone number, rebuilds all four adapters and resizes the lists. The
 * fourth list's text is built in onCreate because init reads it. The quit button clears the login
 * state, broadcasts a sign-out action and a main-screen action, then opens sign-in. A log button
 * collects Wi-Fi login logs and passes them to a display screen.
 */
package com.calnezo.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.SimpleList_Adapter;
import com.elrara.AddressUsedActivity;
import com.calnezo.airport.net.LogMsgDisplayActivity;
import com.calnezo.flight.FlightStatusUtil;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.calnezo.poa.wifi.LoginWifi;
import com.calnezo.ticket.TicketsOrderListActivity;
import com.comm.POA_UserInfo;
import com.cyleza.passenger.SelectPassengerActivity;
import com.util.ListView_Help;
import com.weibo.operation.Weibo_Authorization;

import ly.count.android.api.Countly;

public class POA_More extends Head_Title_Activity {
	private SimpleList_Adapter adapterFirst;
	private SimpleList_Adapter adapterSecond;
	private SimpleList_Adapter adapterThird;
	private SimpleList_Adapter adapterFourth;
	private ListView listViewFirst;
	private ListView listViewSecond;
	private ListView listViewThird;
	private ListView listViewFourth;
	/**
	 * Filled in onCreate because it needs a string resource; it must be set before onStart, where
	 * init hands it to the fourth adapter.
	 */
	private String[] listDataFourth;
	private View btn_quit;
	private Context mContext;
	private Login_Logout_BroadcastReceiver broadcastReceiver;
	/**
	 * Index 0 is replaced on every init with the label plus the phone number, built from a fresh
	 * literal each time so the text never grows across restarts.
	 */
	private String[] listDataFirst = { "手机号", "修改密码" };
	private String[] listDataSecond = { "设置微博帐号", "分享到新浪微博" };
	private String[] listDataThird = { "我的订单", "管理乘机人", "管理常用地址" };

	/**
	 * Each icon array has one entry per entry of the text array for the same list (2, 2, 3 and 2)
	 * and is passed to the adapter with it.
	 */
	private int[] imageResourcesFirst = { R.drawable.list_icon_phone,
			R.drawable.list_icon_change_password };
	private int[] imageResourcesSecond = { R.drawable.list_icon_web_setting,
			R.drawable.list_icon_weibo };
	private int[] imageResourcesThird = { R.drawable.list_icon_edit,
			R.drawable.list_icon_passenger_manager,
			R.drawable.list_icon_address_manager };
	private int[] imageResourcesFourth = { R.drawable.list_icon_feedback,
			R.drawable.list_icon_phone };
	private View logView;
	private Button logBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poa_setting);
		
		// The service number resource is shown whole here, while the fourth list's dial handler
		// splits the same string on ';'.
		listDataFourth = new String[] { "意见反馈", "客服电话：" + getString(R.string.custom_service) };
		Countly.sharedInstance().recordEvent("Personal Center", 1);
	}

	/**
	 * Called from onStart, so it runs again on each restart and replaces the adapters and click
	 * listeners set by the previous call.
	 */
	private void init() {
		String phoneNumber = POA_UserInfo.getPhoneNum(this);
		listDataFirst[0] = "手机号："+phoneNumber;

		// Kept for the listeners and log button, which run after init and use it as the context
		// for their intents.
		mContext = this;

		((TextView) findViewById(R.id.title)).setText("个人中心");

		listViewFirst = (ListView) findViewById(R.id.list_first);
		listViewSecond = (ListView) findViewById(R.id.list_second);
		listViewThird = (ListView) findViewById(R.id.list_third);
		listViewFourth = (ListView) findViewById(R.id.list_fourth);
		btn_quit = findViewById(R.id.btn_quit);

		adapterFirst = new SimpleList_Adapter(this, imageResourcesFirst,
				listDataFirst);
		adapterSecond = new SimpleList_Adapter(this, imageResourcesSecond,
				listDataSecond);
		adapterThird = new SimpleList_Adapter(this, imageResourcesThird,
				listDataThird);
		adapterFourth = new SimpleList_Adapter(this, imageResourcesFourth,
				listDataFourth);
		listViewFirst.setAdapter(adapterFirst);
		listViewFirst.setOnItemClickListener(firstListListener);

		listViewSecond.setAdapter(adapterSecond);
		listViewSecond.setOnItemClickListener(secondList_Listener);

		listViewThird.setAdapter(adapterThird);
		listViewThird.setOnItemClickListener(thirdListListener);

		listViewFourth.setAdapter(adapterFourth);
		listViewFourth.setOnItemClickListener(fourthListListener);

		// Each list has its height adjusted by the helper only after its adapter is attached.
		ListView_Help.changeListViewHeight(listViewFirst);
		ListView_Help.changeListViewHeight(listViewSecond);
		ListView_Help.changeListViewHeight(listViewThird);
		ListView_Help.changeListViewHeight(listViewFourth);

		btn_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is cleared before the sign-out broadcast goes out; the receiver
				// registered in onStart also receives that action.
				POA_UserInfo.clearLoginState(getApplicationContext());// 清除个人信息
				Intent quit = new Intent("com.poa.user.signout");
				sendBroadcast(quit);

				Intent toMain = new Intent("main_activity");
				sendBroadcast(toMain);

				// Sign-in is started after both broadcasts, and this screen is not finished here.
				Intent signIn = new Intent(POA_More.this, SignIn.class);
				startActivity(signIn);
			}
		});
		logView = findViewById(R.id.forTestlog);
		// The orders, passengers and addresses list stays hidden even though its adapter and
		// listener are still set above.
		listViewThird.setVisibility(View.GONE);
		logBtn = (Button) findViewById(R.id.logTrggle);
		logBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginWifi mLoginWifi = LoginWifi.getLoginWifi(
						POA_More.this, null);
				String logStr;
				// When the Wi-Fi login is idle, the stored history log is shown; during a
				// connection, the live log is read from the running instance.
				if (mLoginWifi.getState() == LoginWifi.INITIAL_STATE) { // 空闲，显示历史记录
					logStr = LoginWifi.getLogStr();
				} else { // 正在连接中，抓取实时log数据
					logStr = mLoginWifi.getClearLogStr(true);
				}
				Intent intent = new Intent();
				intent.setClass(mContext, LogMsgDisplayActivity.class);
				intent.putExtra("logmessage", logStr);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
		setListener(true);

		// The field check keeps registration to one receiver per activity instance, because
		// onStart can run many times; on later runs the filters stay null and are not used.
		IntentFilter signin_filter = null;
		IntentFilter signout_filter = null;
		if (broadcastReceiver == null) {
			broadcastReceiver = new Login_Logout_BroadcastReceiver();
			signin_filter = new IntentFilter("com.poa.user.signin");
			signout_filter = new IntentFilter("com.poa.user.signout");
			registerReceiver(broadcastReceiver, signin_filter);
			registerReceiver(broadcastReceiver, signout_filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onStart created on its first run.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	AdapterView.OnItemClickListener firstListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = null;
			// Only row 1 (change password) acts; a tap on the phone-number row at 0 does nothing.
			switch (position) {
			case 1:
				intent = new Intent(mContext, Account_Change_Password.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener secondList_Listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = null;
			switch (position) {
			case 0: {
				intent = new Intent(POA_More.this, Weibo_Authorization.class);
				startActivity(intent);
			}
				break;
			case 1: {
				intent = new Intent(POA_More.this, Weibo_Authorization.class);
				// Row 1 passes this share text as an extra to the same weibo screen that row 0
				// opens without one.
				String content = "大力推荐\"示例航班\"，可以在全国各个机场免费上网，查询相关信息，还有贴心的行程向导自动提醒，非常实用方便！@示例航班";
				intent.putExtra("key_data_object", content);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener thirdListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = null;
			switch (position) {
			case 0: {
				intent = new Intent(mContext, TicketsOrderListActivity.class);
				startActivity(intent);
			}
				break;
			case 1: {
				intent = new Intent(mContext, SelectPassengerActivity.class);
				// The mode extra tells each screen it is opened to manage entries; here that is
				// passengers, and in the next case postal addresses.
				intent.putExtra("bundle_key_mod", SelectPassengerActivity.TYPE_PASSENGER_MANAGER);
				startActivity(intent);
			}
				break;
			case 2: {
				intent = new Intent(mContext, AddressUsedActivity.class);
				intent.putExtra("bundle_key_mod", AddressUsedActivity.TYPE_POSTADDRESS_MANAGER);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener fourthListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = null;
			switch (position) {
			case 0: {
				intent = new Intent(mContext, FeedBack_Messages_Activity.class);
				startActivity(intent);
			}
				break;
			case 1: {
				//以“;”符号分割
				String[] phoneNumbs = getString(R.string.custom_service).split(";");
				FlightStatusUtil.dialPhone("", mContext,phoneNumbs);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips the base class's key handling and returns false, so the event is reported as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class Login_Logout_BroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.poa.user.signout")) {
				
			} else if (action.equals("com.poa.user.signin")) {
				
			}
		}

	}
}
