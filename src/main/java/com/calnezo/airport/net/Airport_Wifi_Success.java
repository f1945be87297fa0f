/*
 * Shows the state after a free Wi-Fi login. It displays a session timer that counts up from a
 * login time kept in the "wifi_infos" preferences, the current SSID, a button that fetches an
 * account for another device, and a disconnect button. On each start except the one right after a
 * "firstStart" launch, it checks that Wi-Fi is on the expected SSID and that LoginWifi reports the
 * free connection as up, and alerts if not. The alert, the logout and the 12-hour limit all end in
 * backToOnline. That method broadcasts a request to load Airport_Wifi_Online and clears the stored
 * login time, so the next session starts from zero.
 */
package com.calnezo.airport.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.calnezo.poa.wifi.LoginWifi;
import com.calnezo.poa.wifi.SSIDInfo;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_AcquireWifiAccount;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ly.count.android.api.Countly;

public class Airport_Wifi_Success extends Activity 
{
	private Handler timeUpdateHandler;
	
	private TextView time_hour;
	private TextView time_minute;
	private TextView time_second;
	private TextView wifi_ssid;
	/**
	 * Preference file and key holding the login time as a yyyy/MM/dd HH:mm:ss string; an empty
	 * value means no session is being timed.
	 */
	public static final String  WIFI_INFO="wifi_infos";
	public static final String  LOGIN_TIME="login_time";
	private Date loginRecordTime;
	
	private Context mContext;
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_INFO = "wifi_account_for_other_device_info";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_NAME = "wifi_account_name_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_PASSWORD = "wifi_account_password_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_FETCH_TIME = "wifi_account_fetch_time";
	/**
	 * A fetched account counts as valid for 24 hours (86400 seconds) from its stored fetch time.
	 */
	private static final int WIFI_ACCOUNT_FOR_OTHER_DEVICE_VALID_SECONDS = 24*3600;
	private Button acquireForOther;
	private ProgressDialog mProgressDialog;
	private View btn_break_network;
	/**
	 * Default SSID. It is replaced with the current city's from SSIDInfo, fetched first when expired.
	 */
	private String SPECIAL_SSID = "AIRPORT-FREE-WiFi";
	/**
	 * Cleared in onCreate for a "firstStart" launch so the onStart that follows skips the check
	 * once; that onStart sets it back, so later starts do check.
	 */
	private boolean showCheckDiolog = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_wifi_success);
		init();
		String startfrom = this.getIntent().getStringExtra("key_data_object");
		if(startfrom!=null && startfrom.equals("firstStart")){
			showCheckDiolog = false;
		}
		Countly.sharedInstance().recordEvent("FreeNet Timer", 1);
	}


	private void init()
	{

		this.mContext = this;
		((TextView)findViewById(R.id.title)).setText("免费上网");
		time_hour=(TextView)findViewById(R.id.tv_time_hour);
		time_minute=(TextView)findViewById(R.id.tv_time_minute);
		time_second=(TextView)findViewById(R.id.tv_time_second);
		wifi_ssid = (TextView)findViewById(R.id.tv_wifi_ssid);
		acquireForOther=(Button)findViewById(R.id.freeWifiForOtherButton);
		btn_break_network = findViewById(R.id.btn_break_network);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Shown as returned by WifiManager, surrounding quotes included, unlike checkSSID, which
		// strips them before comparing.
		String ssid = wifiInfo.getSSID();
		wifi_ssid.setText(getString(R.string.connect_to_wifi,ssid));
		setListener();
		SharedPreferences settings = getSharedPreferences(WIFI_INFO, Context.MODE_PRIVATE);
		String loginTime = settings.getString(LOGIN_TIME, "");
		// An empty stored time starts a session now and saves it, so a recreated activity keeps
		// counting from the same moment; otherwise the saved string is parsed back into a Date.
		if(loginTime.trim().equals("")){
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");		
			settings.edit().putString(LOGIN_TIME, formatter.format(new Date())).commit();
			loginRecordTime = new Date();
		}else{
			loginRecordTime = new Date(loginTime);			
		}
		timeUpdateHandler= new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what==1){
					updateTimeDisplay();
				}			
			}
		};
		// Starts the tick chain; each updateTimeDisplay call posts the next message 1 after 500
		// ms.
		timeUpdateHandler.sendEmptyMessage(1);
	}
	private void setListener(){
		acquireForOther.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Countly.sharedInstance().recordEvent("Get Account", 1);
				// Fetching needs a signed-in user; otherwise the SignIn screen opens and nothing
				// is fetched.
				boolean isLogin = POA_UserInfo.isLogin(getApplicationContext());				
				if(!isLogin){
					Intent toLoginNet = new Intent(getApplicationContext(), SignIn.class);
					startActivity(toLoginNet);
				}else{
					acquireWifiAccountForOtherDevice();
				}
			}
			
		});
		btn_break_network.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Countly.sharedInstance().recordEvent("DisConnect Free Wifi", 1);
				breakNetwork();
			}
			
		});
		
	}
	
	private void breakNetwork(){
		// The logout callback ignores its success flag, so this screen returns to the online page
		// either way.
		LoginWifi mLoginWifi=LoginWifi.getLoginWifi(this,null);
		LoginWifi.OnLogoutInterface logoutInterface=new LoginWifi.OnLogoutInterface(){
			public void onLogout(boolean success) {
				Airport_Wifi_Success.this.backToOnline();
		}
		};
		mLoginWifi.logoutWifi(logoutInterface);
	}
	@Override
	protected void onStart(){
		super.onStart();
		String startfrom = this.getIntent().getStringExtra("key_data_object");
		// the very first start skips the check once
		if(startfrom!=null && startfrom.equals("firstStart") && !showCheckDiolog){
			showCheckDiolog = true;
		}else{
			checkNetConnection();
		}
	}
	
	private void checkNetConnection(){
		
		final SSIDInfo ssidInfo = new SSIDInfo(this);
		boolean ssidExpired = ssidInfo.isExpired();
		
		// When expired, the check waits for the update. Only a successful one replaces the SSID
		// already held with the city's.
		if(ssidExpired){
			SSIDInfo.Callback cb = new SSIDInfo.Callback(){
				@Override
				public void cb(boolean result) {
					if(result)
						SPECIAL_SSID = ssidInfo.getSpecialSSIDByCity(POA_UserInfo.getCurrentCity(Airport_Wifi_Success.this));
					// Runs whether or not the update succeeded; after a failure the check compares
					// against the SSID already held, which starts as the default.
					checkSSID();
				}
			};
			ssidInfo.update(cb);
		}else {
			String currentCity = POA_UserInfo.getCurrentCity(this);
			SPECIAL_SSID = ssidInfo.getSpecialSSIDByCity(currentCity);
			checkSSID();
		}
	}

	private void checkSSID(){
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		// Alerts unless Wi-Fi is connected or connecting and the SSID, with its quotes removed,
		// equals SPECIAL_SSID; e.g. "\"AIRPORT-FREE-WiFi\"" becomes AIRPORT-FREE-WiFi and matches
		// the default.
		if(!judgeNetType_Wifi() || wifiInfo.getSSID() == null || !wifiInfo.getSSID().replace("\"", "").equals(SPECIAL_SSID)){
			this.showAlert();
		}else {
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在检测网络...");
			dialog.show();
			// Created on the main thread, so the dialog is dismissed there; a null or false result
			// raises the same alert as a wrong SSID.
			final Handler handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					dialog.dismiss();
					Object result = msg.obj;
					if (result == null || !(Boolean) result) {
						showAlert();
					} 
					
				}

			};
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run(){
					// The connectivity probe runs off the main thread, and its boolean travels
					// back in msg.obj.
					boolean result = LoginWifi.isWifiFreeConnected();
					Message msg = new Message();
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
			thread.start();
		}
	}
	private void showAlert() {
		// Both the OK button and cancelling lead to backToOnline, so every way out of this dialog
		// leaves the screen.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
				"网络中断").setMessage("可能由于您长时间未使用或IP地址变更，网络已断开，请尝试重新连接！").setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						backToOnline();
					}
				}).create();

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				backToOnline();
			}
			
		});

		alertDialog.show();
	}


	private void backToOnline() {
		// The broadcast only names the class to load and does not finish this activity; clearing
		// the login time afterwards makes the next success screen time a new session.
		Intent online = new Intent("load_subactivity");
		online.putExtra("subactivity_class_name", Airport_Wifi_Online.class
				.getName());
		sendBroadcast(online);
		SharedPreferences sp=getSharedPreferences(WIFI_INFO, Context.MODE_PRIVATE);
		sp.edit().putString(LOGIN_TIME, "").commit();
	}
	/**
	 * 判断网络连接种类
	 */
	private boolean judgeNetType_Wifi() 
	{
		boolean isConnected = false;
		// 获得网络连接服务
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 获取WIFI网络连接状态
		NetworkInfo.State wifiState = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// CONNECTING also counts as connected, so a link that is still being set up passes this
		// check.
		if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) 
		{
			// 判断为wifi连接，返回true
			isConnected = true;
		}
		return isConnected;
	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is returned unhandled without calling super, so this activity's own back handling
		// is skipped; other keys pass through as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the 500 ms tick; any pending one is dropped first so only one chain runs.
		timeUpdateHandler.removeMessages(1);
		timeUpdateHandler.sendEmptyMessage(1);
	}
	@Override
	protected void onPause() {
		// Dropping the pending tick stops the 500 ms chain while the screen is not visible;
		// onResume restarts it.
		timeUpdateHandler.removeMessages(1);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		timeUpdateHandler.removeMessages(1);
		super.onDestroy();
	}
	private void updateTimeDisplay(){
		Date currentTime=new Date();
		// Elapsed whole seconds since login; e.g. 3725 s gives hour 1, minute (3725-3600)/60 = 2
		// and second 3725%60 = 5, shown as 01:02:05.
		long time_value=(currentTime.getTime()-loginRecordTime.getTime())/1000;
		long hour=time_value/3600;
		long minute=(time_value-3600*hour)/60;
		long second=time_value%60;
		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		df.applyPattern("00");
		time_hour.setText(df.format(hour));
		time_minute.setText(df.format(minute));
		time_second.setText(df.format(second));
		// After 12 hours the session ends: the login time is cleared, ticking stops and the online
		// page is requested. Because of Math.abs, a negative elapsed time of 12 hours or more,
		// from a saved time later than the clock, ends it too.
		if ((Math.abs(hour)) >= 12) {
			SharedPreferences sp=getSharedPreferences(WIFI_INFO, Context.MODE_PRIVATE);
			sp.edit().putString(LOGIN_TIME, "").commit();
			timeUpdateHandler.removeMessages(1);
			this.backToOnline();
		} else {			
			timeUpdateHandler.sendEmptyMessageDelayed(1, 500);
		}
	}

	private void acquireWifiAccountForOtherDevice() {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences(WIFI_ACCOUNT_FOR_OTHER_DEVICE_INFO, Context.MODE_PRIVATE);
		// A fetch time of 0 means no account has been saved yet; it gives -1 and forces a new
		// request.
		Long fetchTime = settings.getLong(WIFI_ACCOUNT_FOR_OTHER_DEVICE_FETCH_TIME, 0);
		long valid_time_in_seconds;
		if (fetchTime != 0) {
			// E.g. an account fetched 3600 s ago leaves 86400-3600 = 82800 s, so the saved account
			// is shown again with 23 hours 0 minutes left.
			long eclipsed_seconds = ((System.currentTimeMillis() - fetchTime) / 1000);
			valid_time_in_seconds = Airport_Wifi_Success.WIFI_ACCOUNT_FOR_OTHER_DEVICE_VALID_SECONDS
					- eclipsed_seconds;
		} else {
			valid_time_in_seconds = -1;
		}

		if (valid_time_in_seconds > 0) {
			
			String resultText = this.buildResultString(valid_time_in_seconds, settings);
			this.showResultAcquiringAccountForOtherDevice(resultText);
			
		} else {
			// Reached when the saved account has expired or none exists: a spinner shows while the
			// SOAP request runs.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("正在获取");
			mProgressDialog.show();

			SoapDataHandler_AcquireWifiAccount acquaireWifiAccountHandler = new SoapDataHandler_AcquireWifiAccount(
					mContext) {
				// Shared by the network-failure callbacks below: shows the failure text with the
				// given code, then cancels the spinner.
				private void internalErrorHandler(String returnCode) {
					Airport_Wifi_Success.this.showResultAcquiringAccountForOtherDevice("获取失败（失败代码"+ returnCode + "）");
					Airport_Wifi_Success.this.mProgressDialog.cancel();
				}
				@Override
				protected void onSoapDataSuccess() {
					Airport_Wifi_Success.this.mProgressDialog
							.cancel();
					String returnCode = (String) parse_Result.get("result");
					// Codes starting with "50" are errors, and 502 gets its own message; any other
					// result is taken as "name,password" and split on the comma.
					if (returnCode.startsWith("50")) {
						String errorMsg;
						if (returnCode.equals("502")) {
							errorMsg = "该帐号已经获取过多帐号";
						} else {
							errorMsg = "获取失败（失败代码"+ returnCode + "）";
						}
						Airport_Wifi_Success.this.showResultAcquiringAccountForOtherDevice(errorMsg);
					} else {
						String[] account = returnCode.split(",");
						// Saves the account together with the current time as its fetch time, so
						// taps within the next 24 hours reuse it without a request.
						settings.edit().putString(WIFI_ACCOUNT_FOR_OTHER_DEVICE_NAME,account[0])
								.putString(WIFI_ACCOUNT_FOR_OTHER_DEVICE_PASSWORD,account[1])
								.putLong(WIFI_ACCOUNT_FOR_OTHER_DEVICE_FETCH_TIME, System.currentTimeMillis()).commit();
						String resultText = Airport_Wifi_Success.this.buildResultString(
								Airport_Wifi_Success.WIFI_ACCOUNT_FOR_OTHER_DEVICE_VALID_SECONDS,settings);
						Airport_Wifi_Success.this.showResultAcquiringAccountForOtherDevice(resultText);
					}
				}

				@Override
				protected void onNetworkUnknow() {
					// Each network failure maps to a local code from 2301 to 2305, shown in the
					// same failure dialog as server errors.
					this.internalErrorHandler("2301");
				}

				@Override
				protected void onNetworkTimeout() {
					this.internalErrorHandler("2302");
				}

				@Override
				protected void onNetworkUnreachable() {
					this.internalErrorHandler("2303");
				}

				@Override
				protected void onNetworkXmlParserError() {
					this.internalErrorHandler("2304");
				}

				@Override
				protected void onUnknownError() {
					this.internalErrorHandler("2305");
				}
				
			};
			acquaireWifiAccountHandler.query();
		}

	}

	private void showResultAcquiringAccountForOtherDevice(String text) {
		
		// The dialog's only content is a TextView holding the text; the OK button has no listener
		// and just closes the dialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		TextView textOutput = new TextView(this);
		textOutput.setText(text);
		android.view.ViewGroup.LayoutParams textOutputLayoutParams = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		textOutput.setLayoutParams(textOutputLayoutParams);

		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.addView(textOutput);

		dialogBuilder.setTitle("获取上网帐号").setIcon(android.R.drawable.ic_dialog_info)
				.setView(dialogLayout)
				.setPositiveButton("确定", null).show();		
		
	}
	
	/**
	 * Reads name and password from the given preferences and truncates the remaining time to whole
	 * minutes; e.g. 82799 s gives 22 hours and (82799-79200)/60 = 59 minutes.
	 */
	private String buildResultString(long remaining_seconds,
			SharedPreferences settings) {
		String resultText = "用户名：";
		resultText += settings.getString(WIFI_ACCOUNT_FOR_OTHER_DEVICE_NAME, "")
				+ "\n";
		resultText += "密码：";
		resultText += settings.getString(WIFI_ACCOUNT_FOR_OTHER_DEVICE_PASSWORD, "")
				+ "\n";
		resultText += "有效时间还剩：";
		long remaining_hour = remaining_seconds / 3600;
		long remaining_min = (remaining_seconds - remaining_hour * 3600) / 60;
		resultText += Integer.toString((int) remaining_hour) + "小时";
		resultText += Integer.toString((int) remaining_min) + "分钟";
		return resultText;
	}
}
