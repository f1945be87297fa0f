/*
 * Runs the free airport Wi-Fi screen: it switches the Wi-Fi radio, checks whether the device is
 * joined to the designated SSID, and logs the signed-in user into the portal. The designated SSID
 * is kept in SPECIAL_SSID and read by most methods. setSSID resolves it, then showWifiState
 * redraws the views through updateByWifiState. When the device is already on that SSID and has a
 * login record under 12 hours old, showWifiState broadcasts "load_subactivity" to load the success
 * page. WIFIReceiver redraws on every Wi-Fi or connectivity broadcast. The login button goes
 * through freeWifiLoginOrAccountLogin to startWifiLogin, and WifiLoginComplete handles the login's
 * end state.
 */
package com.calnezo.airport.net;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.calnezo.poa.wifi.LoginWifi;
import com.calnezo.poa.wifi.SSIDInfo;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHanlder_GetAirportPortals;
import com.util.App_Util;
import com.util.ProgressDialog_Flight;
import com.util.dal.DataBase_Info_WhichInfo_Update;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import ly.count.android.api.Countly;

public class Airport_Wifi_Online extends Head_Title_Activity {
	

	/**
	 * Created once in onStart and registered for two actions; the null check there stops a second
	 * registration when onStart runs again after a stop.
	 */
	private WIFIReceiver receiver;
	private WifiManager wifiManager;
	/**
	 * Both scan fields are rebuilt on each startScan call, so the set only holds names from the
	 * most recent result list.
	 */
	private List<ScanResult> scanResultList;
	private HashSet<String> ssidSet = new HashSet<String>();
	private ToggleButton toggleButton;
	private TextView tv_net;
	private TextView tv_wifi_toast;
	private TextView tv_connection;
	private View freeWifiButton;

	/**
	 * Default designated SSID, replaced per city by setSSID; comparisons strip the quotes from the
	 * connection SSID before matching it.
	 */
	private String SPECIAL_SSID = "AIRPORT-FREE-WiFi";
	private TextView tv_ssid_toast;
	/**
	 * Holds the latest login object; the failure dialog in WifiLoginComplete reads its airport IP
	 * from this field.
	 */
	private LoginWifi loginWifi;
	protected ProgressDialog_Flight progressDialog;
	private final String TAG = Airport_Wifi_Online.class.getSimpleName();
	private Button btn_other_airport;
	private Context mContext;
	
	
	
	
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_INFO = "wifi_account_for_other_device_info";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_NAME = "wifi_account_name_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_PASSWORD = "wifi_account_password_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_FETCH_TIME = "wifi_account_fetch_time";
	
	private static final int WIFI_ACCOUNT_FOR_OTHER_DEVICE_VALID_SECONDS = 86400;
	
	
	/**
	 * Hidden on the very first load of this screen and shown on each later one, driven by the
	 * IS_FIRST_LOAD preference.
	 */
	private View tv_welcome;
	
	/**
	 * request code for the statistics page
	 */
	private final int REQUEST_CODE_STATICTIC = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_wifi_online);

		init();
		Countly.sharedInstance().recordEvent("Turn On WiFi", 1);
	}

	/**
	 * Must run before setListener and setSSID, because both dereference the views and the
	 * WifiManager looked up here. The progress dialog built here is shown by startWifiLogin and
	 * cancelled by WifiLoginComplete.
	 */
	private void init() {
		this.mContext = this;
		((TextView) findViewById(R.id.title)).setText("免费上网");
		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

		toggleButton = (ToggleButton) findViewById(R.id.button_toggle);

		tv_ssid_toast = (TextView) findViewById(R.id.tv_ssid_toast);
		tv_wifi_toast = (TextView) findViewById(R.id.tv_wifi_toast);
		tv_net = (TextView) findViewById(R.id.tv_net);
		tv_connection = (TextView) findViewById(R.id.tv_connect);
		tv_welcome = findViewById(R.id.tv_welcome_toast);
		
		freeWifiButton = findViewById(R.id.freeWifiButton);
		
		// The shared header's right button is reused here to open the coverage-area screen.
		btn_other_airport = (Button)findViewById(R.id.head_right);
		btn_other_airport.setVisibility(View.VISIBLE);
		btn_other_airport.setText("覆盖机场");
		
		progressDialog = new ProgressDialog_Flight(Airport_Wifi_Online.this);
		progressDialog.setMessage("正在连接，请稍后...");
		
		setListener();
		setSSID();

	}

	private void setSSID() {
		final SSIDInfo ssidInfo = new SSIDInfo(this);
		// This flag decides where showWifiState runs: inside the callback after the update when
		// expired, or at the end of this method otherwise.
		boolean isExpired = ssidInfo.isExpired();
		// When the SSID list is expired, the Wi-Fi state waits for the update. Only a successful
		// one replaces SPECIAL_SSID, and the hint, with the city's SSID.
		if (isExpired) {
			System.out.println("********isExpired:" + isExpired);
			SSIDInfo.Callback callback = new SSIDInfo.Callback(){

				@Override
				public void cb(boolean isUseful) {
					if (isUseful) {
						SPECIAL_SSID = ssidInfo.getSpecialSSIDByCity(POA_UserInfo.getCurrentCity(Airport_Wifi_Online.this));
						tv_ssid_toast.setText(getResources().getString(R.string.select_specified_wifi, SPECIAL_SSID));
					}
					showWifiState();
				}};
			ssidInfo.update(callback);
		} else {
			String cityName = POA_UserInfo.getCurrentCity(this);
			SPECIAL_SSID = ssidInfo.getSpecialSSIDByCity(cityName);
		}
		// Runs on both paths; when the list is expired, the hint shows the current SSID until the
		// callback rewrites it.
		tv_ssid_toast.setText(getResources().getString(R.string.select_specified_wifi, SPECIAL_SSID));

		/**
		 * judge whether is the first time
		 */
		SharedPreferences settings = getSharedPreferences(WIFI_ONLINE_INFO, Context.MODE_PRIVATE);
		// A missing key reads as true, so the welcome view stays hidden only on the first launch
		// of this screen.
		boolean isFirstLoad = settings.getBoolean(IS_FIRST_LOAD, true);
		if (isFirstLoad) {
			tv_welcome.setVisibility(View.GONE);
			// commit writes synchronously, so the next load sees false even if the process ends
			// soon after.
			settings.edit().putBoolean(IS_FIRST_LOAD, false).commit();
		} else {
			tv_welcome.setVisibility(View.VISIBLE);
		}
		// Deferred on the expired path so the match in showWifiState uses the updated SSID rather
		// than the old default.
		if (!isExpired)
			showWifiState();
	}

	/**
	 * Redraws first, then fires the success broadcast only if all four checks pass. Example: a
	 * connection SSID of "\"AIRPORT-FREE-WiFi\"" becomes AIRPORT-FREE-WiFi after the quotes are
	 * stripped, which matches the default value.
	 */
	private void showWifiState() {
		WifiInfo info = wifiManager.getConnectionInfo();
		int wifiState = wifiManager.getWifiState();
		/**
		 * Change View
		 */
		updateByWifiState(wifiState);
		// validateWifiRecord comes last because it can clear a stale record as a side effect; the
		// short-circuit means it only runs once the device is on the designated SSID.
		if (judgeNetType_Wifi() && info.getSSID() != null && info.getSSID().replace("\"", "").equals(SPECIAL_SSID) && validateWifiRecord()) {
			// 广播出去导航页面
			Intent wifiSuccess = new Intent("load_subactivity");
			wifiSuccess.putExtra("subactivity_class_name", Airport_Wifi_Success.class.getName());
			
			sendBroadcast(wifiSuccess);
		}
	}

	/**
	 * Accepts a stored login_time within 43200 seconds (12 hours) of now in either direction,
	 * because of abs. Example: stored 10 hours ago gives 36000, which is true; 13 hours ago gives
	 * 46800, which clears the value to "". After that, later calls return false without parsing. A
	 * blank value returns false.
	 */
	private boolean validateWifiRecord() {
		boolean result = false;
		SharedPreferences setting = getSharedPreferences("wifi_infos", Context.MODE_PRIVATE);
		String sDate = setting.getString("login_time", "");
		if(!sDate.trim().equals("")){
			Date nowDate = new Date();
			Date preDate = new  Date(sDate);//获得开始时间
			
			long between= (nowDate.getTime() - preDate.getTime())/1000;//除以1000是为了转换成秒
			if (Math.abs(between) < 43200L) {
				result = true;
			}else {
				setting.edit().putString("login_time", "").commit();
			}
		}
		return result;
	}

	@Override
	protected void setListener() {
		// Used only as a Runnable posted to the handler, so its run executes on the thread that
		// created the handler, the UI thread during onCreate.
		Thread reenableToggle = new Thread(new Runnable() {
			@Override
			public void run() {
				toggleButton.setEnabled(true);
			}
		});
		Handler handler = new Handler();

		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only turning Wi-Fi on disables the toggle. It is enabled again by the ENABLED
				// branch of updateByWifiState or by the delayed runnable 10000 ms later. Each
				// click posts another delayed run.
				if (!wifiManager.isWifiEnabled()) {
					toggleButton.setEnabled(false);
					wifiManager.setWifiEnabled(true);
				} else {
					wifiManager.setWifiEnabled(false);
				}

				handler.postDelayed(reenableToggle, 10000);
			}
		});

		freeWifiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Countly.sharedInstance().recordEvent("Login FreeNet", 1);
				freeWifiLoginOrAccountLogin();
			}
		});
		
		btn_other_airport.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Countly.sharedInstance().recordEvent("FreeNet Area", 1);
				Intent intent = new Intent(mContext, Airport_Wifi_CoverArea.class);
				// On return, onActivityResult re-runs setSSID for this request code whatever the
				// result code, so the SSID and hint are recomputed.
				startActivityForResult(intent, REQUEST_CODE_COVER_AREA);
			}});
		
	}
	
	/**
	 * Kept distinct from REQUEST_CODE_STATICTIC (1) so onActivityResult can tell the two screens
	 * apart.
	 */
	private final int REQUEST_CODE_COVER_AREA = 2;

	/**
	 * Every branch sets the same views; the status text is red unless Wi-Fi is enabled. The
	 * transitional states disable the toggle so it can't be flipped mid-change. Only ENABLED goes
	 * on to read the SSID, and the default branch catches WIFI_STATE_UNKNOWN and any other value.
	 */
	private void updateByWifiState(int wifiState) {
		tv_net.setTextColor(Color.RED);
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLING:
			toggleButton.setEnabled(false);
			toggleButton.setChecked(false);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("正在关闭...");
			tv_connection.setVisibility(View.GONE);
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			toggleButton.setEnabled(false);
			toggleButton.setChecked(false);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("正在打开...");
			tv_connection.setVisibility(View.GONE);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			tv_net.setTextColor(Color.BLACK);
			toggleButton.setEnabled(true);
			toggleButton.setChecked(true);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("");
			tv_connection.setVisibility(View.GONE);
			getSSID();
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			toggleButton.setEnabled(true);
			toggleButton.setChecked(false);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("请先开启 Wi-Fi设备");
			tv_connection.setVisibility(View.GONE);
			break;
		default:
			toggleButton.setEnabled(true);
			toggleButton.setChecked(false);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("wifi不可用");
			tv_connection.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Reads the connected state from ConnectivityManager but the SSID from WifiManager. While
	 * Wi-Fi is enabled but not yet connected, the status text shows a connecting message instead.
	 */
	private void getSSID() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			WifiInfo info = wifiManager.getConnectionInfo();
			String ssid = info.getSSID();
			if (ssid != null) {
				tv_wifi_toast.setVisibility(View.VISIBLE);
				tv_net.setText(ssid);
				// Only a foreign SSID shows the link that sends the user to the system Wi-Fi
				// settings.
				// quoted since Android 4.2
				if (ssid.replace("\"", "").equals(SPECIAL_SSID)) {
					tv_connection.setVisibility(View.GONE);
				} else {
					tv_connection.setVisibility(View.VISIBLE);
					setConnectAction();
				}
			}
		} else {
			tv_net.setText("正在链接...");
		}
	}

	/**
	 * Both branches send the user to the system Wi-Fi settings; only the label differs, depending
	 * on whether the designated SSID appears in the scan results.
	 */
	private void setConnectAction() {
		boolean scanResult = startScan();
		if (scanResult) {
			tv_connection.setText("去选择" + SPECIAL_SSID);
			tv_connection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}
			});
		} else {
			tv_connection.setText("未找到" + SPECIAL_SSID);
			tv_connection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * WifiManager.startScan only requests a scan, and getScanResults returns the last completed
	 * results, so the answer can reflect an earlier scan. Example: results named A, A and
	 * AIRPORT-FREE-WiFi give the set {A, AIRPORT-FREE-WiFi}, which returns true.
	 */
	public boolean startScan() {
		wifiManager.startScan();
		scanResultList = wifiManager.getScanResults();
		ssidSet.clear();
		for (ScanResult result : scanResultList) {
			if (!ssidSet.contains(result.SSID)) {
				ssidSet.add(result.SSID);
			}
		}

		return ssidSet.contains(SPECIAL_SSID);
	}

	/**
	 * Only redraws the views through updateByWifiState; it never calls showWifiState, so the
	 * success broadcast comes only from the setSSID paths.
	 */
	public class WIFIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// With the extra absent, the default of 0 equals WifiManager.WIFI_STATE_DISABLING
				// and is drawn as disabling.
				int wifi_state = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE, 0);
				updateByWifiState(wifi_state);
			} else if (action
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				final NetworkInfo wifiNetworkInfo = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// A connectivity broadcast carries no Wi-Fi state extra, so the current state is
				// read from the system service instead.
				updateByWifiState(wifiManager.getWifiState());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (receiver == null) {
			receiver = new WIFIReceiver();
			IntentFilter filter1 = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			IntentFilter filter2 = new IntentFilter(
					WifiManager.WIFI_STATE_CHANGED_ACTION);
			// Registered on the application context with two filters; the same instance handles
			// both actions.
			getApplicationContext().registerReceiver(receiver, filter1);
			getApplicationContext().registerReceiver(receiver, filter2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in onStart; one unregister call removes the receiver
		// for both filters.
		getApplicationContext().unregisterReceiver(receiver);
	}

	/**
	 * Builds an open-network configuration (KeyMgmt.NONE) for the quoted SSID, marked hidden so it
	 * is probed for. addNetwork returns the new network id, and enableNetwork with true connects
	 * to it while disabling the other configured networks.
	 */
	private void addSpecialSSIDToWifi(WifiManager wifiManager) {
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + SPECIAL_SSID + "\"";
		wc.hiddenSSID = true;
		wc.status = WifiConfiguration.Status.ENABLED;

		wc.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.NONE);
		wc.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		int res = wifiManager.addNetwork(wc);

		wifiManager.enableNetwork(res, true);
	}
	
	/**
	 * Preference file and key behind the first-load flag read in setSSID.
	 */
	private final String WIFI_ONLINE_INFO = "wifi_online_infos";
	private final String IS_FIRST_LOAD = "is_first_load";
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and is not passed to the superclass; every other key
		// goes to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return false;				          
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	/**
	 * Checks run in a fixed order. A user who is not signed in goes to SignIn. Mobile data
	 * connected or connecting brings up the warning even when Wi-Fi is also up. Wi-Fi that is not
	 * connected brings up selectWifi, and only then does the login start. The retry button and a
	 * statistics screen returning OK both come back here.
	 */
	private void freeWifiLoginOrAccountLogin(){
		boolean didLogin = POA_UserInfo.isLogin(getApplicationContext());
		if (didLogin) {
			if (judgeNetType_3G()) {
				alertUser();
			} else if (!judgeNetType_Wifi()) {
				selectWifi();
			} else {
				startWifiLogin();
			}
		} else {
			Intent serverIntent = new Intent(getApplicationContext(), SignIn.class);
			startActivity(serverIntent);
		}
	}

	/**
	 * A NullPointerException, such as when no mobile network info is returned, leaves the result
	 * false. CONNECTING counts as connected.
	 */
	private boolean judgeNetType_3G()
	{
    	boolean netType_3g = false;
    	try
    	{
        	ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        	// 检查网络连接，如果无网络可用，就不需要进行连网操作等
        	NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        	State mobile = info.getState();
        	if(mobile==State.CONNECTED||mobile==State.CONNECTING){        		
        		netType_3g = true;
        	}        
    	}	
    	catch(NullPointerException ex)
    	{   		
    	}  	
    	
    	return netType_3g;
	}
	
	/**
	 * Treats CONNECTING like CONNECTED, so a login can start before the Wi-Fi link is fully up.
	 */
	private boolean judgeNetType_Wifi()
	{
    	boolean netType_wifi = false;    	
    	
    	ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	// 检查网络连接，如果无网络可用，就不需要进行连网操作等
    	NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	State wifiState = info.getState();
    	if(wifiState==State.CONNECTED||wifiState==State.CONNECTING){        		
    		netType_wifi = true;
    	}       
    	
    	return netType_wifi;
	}
	
	/**
	 * The continue button opens the instructions screen; the neutral button has no listener and
	 * only closes the dialog.
	 */
	private void alertUser()
	{		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
	    
	    dialogBuilder.setMessage("您正在使用数据网络，请切换到\nWi-Fi以节省流量");
	    dialogBuilder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	Intent intent = new Intent(mContext, WifiNetworkInstruction.class);
	    	    startActivity(intent);   	              
	        }   
	    });
	    dialogBuilder.setNeutralButton("取消", null);
	    
	    dialogBuilder.create().show();
	}
	
	/**
	 * Offers two ways forward: the in-app instructions screen or the system Wi-Fi settings.
	 */
	private void selectWifi()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
	    
	    dialogBuilder.setMessage("您的Wi-Fi还没打开，请选择");
	    dialogBuilder.setPositiveButton("WiFi设置帮助", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	Intent intent = new Intent(mContext, WifiNetworkInstruction.class);
	    	    startActivity(intent);   	              
	        }   
	    });
	    
	    dialogBuilder.setNeutralButton("WiFi设置", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
	    		startActivity(intent);
	     	             
	        }   
	    });
	    
	    dialogBuilder.create().show();
	}
	
	/**
	 * Uses the portal string cached in the "poa" preferences when it and its date exist and the
	 * "Airport_Portals" entry is not expired for that date. Otherwise it fetches the portals and,
	 * on success, caches the string along with the database date read here. Both paths set the
	 * same credentials and callback before onConnected. From their use, mode 1 reads a preference
	 * and mode 2 writes one.
	 */
	private void startWifiLogin(){
		
		String aptime = App_Util.preferenceOperate("poa", mContext, 1, "airport_portal_date", null);
		String apinfo = App_Util.preferenceOperate("poa", mContext, 1, "airport_portal_string", null);
		DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(mContext);
		String date = dbwu.getDbDateInfo("Airport_Portals");
		if(aptime !=null && apinfo != null && !dbwu.isExpire("Airport_Portals", new Date(aptime))){
			progressDialog.show();
			loginWifi = LoginWifi.getLoginWifi(mContext, apinfo);
			
			
			loginWifi.setmPassword(POA_UserInfo.getPassword(mContext));
			loginWifi.setmUsername(POA_UserInfo.getPhoneNum(mContext));
			loginWifi.addCallback(new WifiLoginComplete(loginWifi, mContext));
			loginWifi.onConnected();
		}else {
			// Copied into a final local so the anonymous handler can store it after dbwu is
			// closed.
			final String date0 = date;
			SoapDataHanlder_GetAirportPortals airportPortalsHandler = new SoapDataHanlder_GetAirportPortals(this){
				@Override
				protected void onSoapDataSuccess(){
					progressDialog.show();
					loginWifi = LoginWifi.getLoginWifi(mContext, portalsInfo);
					
					App_Util.preferenceOperate("poa", mContext, 2, "airport_portal_string", portalsInfo);
					App_Util.preferenceOperate("poa", mContext, 2, "airport_portal_date", date0);
					
					loginWifi.setmPassword(POA_UserInfo.getPassword(mContext));
					loginWifi.setmUsername(POA_UserInfo.getPhoneNum(mContext));
					loginWifi.addCallback(new WifiLoginComplete(loginWifi, mContext));
					loginWifi.onConnected();
				}
			};
			airportPortalsHandler.process(true);
		}
		// The fetch callback never touches dbwu, so closing it here does not affect the cache
		// write.
		dbwu.close();
	
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only an OK result from the statistics screen retries the login.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_STATICTIC){
				freeWifiLoginOrAccountLogin();
			}
		}
		// Checked apart from the result code, so backing out of the coverage screen also refreshes
		// the SSID.
		if(requestCode == REQUEST_CODE_COVER_AREA){
			System.out.println("*****onActivityResult cover area");
			setSSID();
		}
	}

	/**
	 * Handed to LoginWifi as its completion callback. It closes the progress dialog, maps the
	 * login's end state to success or failure, and then either loads the success page, warns about
	 * a foreign network, or offers retry and statistics. Its mContext field shadows the activity's
	 * field of the same name.
	 */
	class WifiLoginComplete implements Runnable {

		private LoginWifi mLoginWifi;
		private Context mContext;

		public WifiLoginComplete(LoginWifi loginWifi, Context context) {
			mLoginWifi = loginWifi;
			mContext = context;
			
		}

		@Override
		public void run() {
			progressDialog.cancel();
			int endState = mLoginWifi.getState();
			boolean loginSuccess;
			// end states of the login that count as online
			switch(endState){
				// Five end states count as success, BEIJING_NOT_MATCHING among them; every other
				// state is a failure.
				case LoginWifi.BEIJING_AUTH_SUCCESS:
				case LoginWifi.GUANGZHOU_V2_AUTH_SUCCESS:
				case LoginWifi.BEIJING_NOT_MATCHING:
				case LoginWifi.GUANGZHOU_AUTH_SUCCESS:
				case LoginWifi.CHENGDU_AUTH_SUCCESS:
					loginSuccess = true;
					break;
				default:
					loginSuccess = false;
					break;
			}
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					mContext);
			if (loginSuccess) {
				Countly.sharedInstance().recordEvent("FreeNet Successed", 1);
				WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				// Strips quotes the same way as showWifiState, so the success page loads only on
				// the designated SSID.
				if(wifiinfo.getSSID().replace("\"", "").equals(SPECIAL_SSID)){
					/**
					 * load the success page
					 */
					Intent wifiSuccess = new Intent("load_subactivity");
					wifiSuccess.putExtra("subactivity_class_name", Airport_Wifi_Success.class.getName());
					// Marks this load as a fresh login for the success page.
					wifiSuccess.putExtra("key_data_object", "firstStart");
					sendBroadcast(wifiSuccess);
					
					/**
					 * reset the recorded online time
					 */
					SharedPreferences setting = getSharedPreferences("wifi_infos", Context.MODE_PRIVATE);
					String sDate = setting.getString("login_time", "");
					// Blanking login_time makes validateWifiRecord return false until something
					// writes a new time.
					setting.edit().putString("login_time", "").commit();
				}else{
					dialogBuilder
							.setTitle("连接成功")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage("您已成功连接网络，但未使用机场指定免费网络"+ SPECIAL_SSID + "，有可能会产生网络流量费用")
							.setPositiveButton("设置网络",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
									startActivity(intent);
								}
							})
							.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.dismiss();
									// Broadcast after the dialog is dismissed, once the user
									// accepts staying on the other network.
									Intent intent = new Intent("main_activity");
									sendBroadcast(intent);
								}
							}).show();
				}
			} else {
				Countly.sharedInstance().recordEvent("FreeNet Failed", 1);
				dialogBuilder
						.setTitle("无线上网登录")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("上网连接错误")
						.setPositiveButton("重新连接", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										freeWifiLoginOrAccountLogin();
									}
								}).setNegativeButton("网络状况", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// send to statistic
										Intent intent = new Intent(getApplicationContext(), Airport_Wifi_Statistics.class);
										// Reads the activity's loginWifi field, which the latest
										// startWifiLogin set before registering this callback.
										intent.putExtra("key_data_object", loginWifi.getAirportIP());
										// Uses REQUEST_CODE_STATICTIC so an OK result from the
										// statistics screen restarts the login flow.
										startActivityForResult(intent, REQUEST_CODE_STATICTIC);
									}
								}).show();
			}

		}
	}
	
}
