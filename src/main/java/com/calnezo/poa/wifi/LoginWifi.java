/*
 * Joins the device to an open airport Wi-Fi network and then logs it in through the airport's
 * captive portal. A single shared instance is created by getLoginWifi, which parses a JSON portals
 * list into a map keyed "airport@portalIP". The same call builds broadcast receivers that move the
 * integer state mState through the steps of enabling Wi-Fi, scanning, connecting and logging in.
 * Once connected, onConnected fetches a fixed page through ConcreteCheckRedirectWebPage, whose
 * onRedirectURL and onCheckResult callbacks read mState to choose the next request, either a SOAP
 * login call or another page fetch. Final outcomes go through terminate, which stores a result
 * code in mState and runs the Runnable given to addCallback, so addCallback has to be called
 * before a login starts.
 */
package com.calnezo.poa.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.comm.SoapDataHandler_FreeWifiLogin;
import com.comm.SoapDataHandler_FreeWifiLogout;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWifi {
	/**
	 * Filled from the top-level "version", "updateTime" and "testURL" keys by jsonParser; a parse
	 * failure before those keys leaves their earlier values in place.
	 */
	private String jsonString;
	private int jsonVer;
	private String jsonUpdateTime;
	private String jsonTestURL;
	/**
	 * Default portals list, used when getLoginWifi receives a null jsonInfo. Each portal entry
	 * gives an airport name, a portal IP, a portal type that picks the login branch in
	 * onRedirectURL, and a login URL. One airport may appear with several IPs, because entries are
	 * keyed by the airport name and the IP together.
	 */
	public static final String JSONSTRING = 
			" { \"version\" : 1, " +
			"\"updateTime\" : \"2012-07-05\"," +
			"\"testURL\" : \"http://www.baidu.com\", " +
			"\"portals\" : [ {" + 
			" \"airport\" : \"beijing\", " + 
			" \"portalIP\" : \"203.0.113.1\", " + 
			" \"portalType\" : \"PortalTypeBeijingV2\", " + 
			" \"loginURL\" : \"http://203.0.113.1:8080/airport/services/Login?wsdl\" " + 
			" },{" + 
			" \"airport\" : \"beijing\"," + 
			" \"portalIP\" : \"203.0.113.2\", " + 
			" \"portalType\" : \"PortalTypeGuangzhouV3\", " + 
			" \"loginURL\" : \"http://203.0.113.2:8080/airport/services/Login?wsdl\"" + 
					" }, {" + 
			" \"airport\" : \"chongqing\"," + 
			" \"portalIP\" : \"192.168.3.155\", " + 
			" \"portalType\" : \"PortalTypeGuangzhouV3\", " + 
			" \"loginURL\" : \"http://192.168.3.155:8080/airport/services/CQLogin?wsdl\"" + 
			" }, {" + 
			" \"airport\" : \"guangzhou\", " + 
			" \"portalIP\" : \"192.168.1.251\", " + 
			" \"portalType\" : \"PortalTypeGuangzhouV3\", " + 
			" \"loginURL\" : \"http://192.168.1.251:8080/airport/services/CQLogin?wsdl\"" + 
			" }, {" + 
			" \"airport\" : \"fatap\", " + 
			" \"portalIP\" : \"203.0.113.1\", " + 
			" \"portalType\" : \"PortalTypeGuangzhouV1\", " + 
			" \"loginURL\" : \"\""+
			" },{"+
					"\"airport\" : \"sanya\","+
					"\"portalIP\" : \"192.168.0.251\","+
					"\"portalType\" : \"PortalTypeGuangzhouV3\","+
					"\"loginURL\" : \"http://192.168.0.251:8080/airport/services/CQLogin?wsdl\""+
			"} ] }";
	
	
	
	/**
	 * Holds the four fields of one portal entry, fixed at construction. It is an inner class, so
	 * instances are created through a LoginWifi instance, as jsonParser does.
	 */
	class AirPortInfo {
		
		public AirPortInfo(String apt, String ip, String type, String url){
			airport = apt;
			portalIP = ip;
			portalType = type;
			loginURL = url;
		}
		
		public String getAirPort() {
			return airport;
		}
		
		public String getPortalIP() {
			return portalIP;
		}
		
		public String getPortalType() {
			return portalType;
		}
		
		public String getLoginURL() {
			return loginURL;
		}
		
		private String airport;
		private String portalIP;
		private String portalType;
		private String loginURL;
	}

	/**
	 * Maps "airport@portalIP" to its portal entry, for example "chongqing@" followed by that
	 * entry's IP. onRedirectURL looks entries up with the airport name and portal IP it takes from
	 * the first redirect.
	 */
	private Map<String, AirPortInfo> apmap;

	/**
	 * Replaces apmap with a new map before reading anything, so every call starts from an empty
	 * list. A missing key or a malformed entry throws a JSONException that the catch below
	 * absorbs; the loop then stops there, and apmap keeps only the entries read before the bad
	 * one.
	 */
	private void jsonParser(String jsonString){
		try{
			apmap = new HashMap<String, AirPortInfo>();
			JSONObject jObj = new JSONObject(jsonString);
				
			jsonVer = jObj.getInt("version");
			jsonUpdateTime = jObj.getString("updateTime");
			jsonTestURL = jObj.getString("testURL");
			
			JSONArray jArrayAirport = jObj.getJSONArray("portals");
			if (jArrayAirport != null) {
				for (int i=0;i<jArrayAirport.length();i++){
					
					JSONObject obj = jArrayAirport.getJSONObject(i);
					String airport = obj.getString("airport");
					String portalIP = obj.getString("portalIP");
					String portalType = obj.getString("portalType");
					String loginURL = obj.getString("loginURL");
					// Two entries with the same airport and IP collide on this key; the later one
					// overwrites the earlier one.
					apmap.put(airport + "@" + portalIP, new AirPortInfo(airport, portalIP, portalType, loginURL));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	 }
	
	private static final String TAG = LoginWifi.class.getSimpleName();
	
	/**
	 * Step values for mState. The code compares them only with ==, so the numbers just tell states
	 * apart and imply no order.
	 */
	public static final int INITIAL_STATE = 0; 
	public static final int SCAN_STARTED = 5;
	public static final int SCAN_COMPLETED = 10;
	public static final int WIFI_DISCONNECTED = 15;
	public static final int DISCONNECTION_REQUEST_ISSUED = 22;
	public static final int CONNECTION_REQUEST_ISSUED = 25;
	public static final int ENABLE_WIFI_REQUEST_ISSUED = 27;
	public static final int WIFI_ENABLED = 28;
	public static final int CHECKING_WEB_PAGE = 30;
	
	public static final int LOGIN_WEBPAGE_FOR_CHENGDU_SENT = 40;
	public static final int LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_FATAP = 41;
	public static final int LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_OLD_MODE = 45;
	public static final int LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_2 = 50;
	public static final int LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_3 = 60;
	public static final int LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_4 = 61;
	
	/**
	 * Result codes that terminate leaves in mState, so the callback run by terminate reads the
	 * outcome through getState.
	 */
	public static final int CHENGDU_AUTH_SUCCESS = 110;
	public static final int CHENGDU_AUTH_FAILED = 115;
	
	public static final int ENTITY_PARSE_ERROR = 120;
	public static final int NETWORK_ERROR = 75;
	public static final int NETWORK_UNREACHABLE = 77;
	public static final int LOGIN_GET_302_INFO_ERROR = 200;
	public static final int BEIJING_AUTH_SUCCESS = 65;
	public static final int BEIJING_AUTH_FAILED = 66;
	public static final int BEIJING_NOT_MATCHING = 70;
	public static final int GUANGZHOU_AUTH_SUCCESS = 85;
	public static final int GUANGZHOU_AUTH_FAILED = 90;
	public static final int GUANGZHOU_DID_2_NOT_MATCHING = 80;
	public static final int GUANGZHOU_DID_1_NOT_MATCHING = 105;
	public static final int INVALID_STATE_A = 95;
	public static final int INVALID_STATE_C = 100;
	public static final int GUANGZHOU_V2_AUTH_SUCCESS = 68;
	public static final int GUANGZHOU_V2_AUTH_FAILED = 69;
	public static final int GUANGZHOU_V2_DETECTED = 67;
	public static final int CHONGQING_DETECTED = 62;
	public static final int CHONGQING_AUTH_SUCCESS = 63;
	public static final int CHONGQING_AUTH_FAILED = 64;
	public static final int BEIJING_T3_DETECTED = 130;
	
	/**
	 * Passed to the logout handler: the first when the current airport name is "beijing", the
	 * second otherwise.
	 */
	public static final int LOGOUT_TYPE_BEIJING = 0;
	public static final int LOGOUT_TYPE_NON_BEIJING = 1;
	
	/**
	 * Fixed SOAP login endpoint used by onCheckResult when the first page body mentions the
	 * beijing portal, and also by test.
	 */
	public static final String BEIJING_WEBSERVICE_URL = "http://203.0.113.1:8080/airport/services/Login?wsdl"; // for beijing
	public static final String BEIJING_WEBSERVICE_T3_URL = "http://203.0.113.2:8080/airport/services/Login?wsdl";
	public static final String CHONGQING_WEBSERVICE_URL ="/airport/services/CQLogin?wsdl" ; // for chongqing

	
	/**
	 * Both strings serve as the JSON field names read by getAirportUserNum and as the keys of the
	 * map it returns.
	 */
	public static final String TODAYNUMBER = "todayNumber";

	public static final String ONLINENUMBER = "onlineNumber";
	private static final String LOGIC_VERSION = "D";
	
	/**
	 * Captures the quoted path from an img.src assignment in a page body; group 1 is appended to
	 * the port-9997 host in the third old-mode step.
	 */
	private static final String GUANGZHOU_ALLOWUSER = "img.src = \"(.*?)\";";
	
	/**
	 * Static state shared with the single instance and its receivers; mContext is replaced
	 * whenever getLoginWifi is called again with a new JSON list.
	 */
	private static Context mContext;
	private static LoginWifi mLoginWifi = null;
	private static WifiManager mWifiManager;
	private static BroadcastReceiver connectionStateReceiver = null;
	private static BroadcastReceiver wifiStateRecevier = null;
	
	private static IntentFilter connectionIntentFilter = null;
	private static IntentFilter wifiStateIntentFilter = null;
	/**
	 * Current login step or final result. It is written by the public methods, by the broadcast
	 * receivers and by the page-check and SOAP callbacks.
	 */
	private int mState;
	private Runnable mCallback;
	private String mUsername;
	private String mPassword;
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Accumulated log text. The constructor resets it, logRecord appends to it, and getClearLogStr
	 * can empty it.
	 */
	private static String mLogStr;
	
	/**
	 * Page fetched to probe for a captive portal. A redirect from it starts the portal branches in
	 * onRedirectURL, and a 200 response body goes to onCheckResult.
	 */
	private static final String TARGET_URL = "http://www.baidu.com/";
	
	/**
	 * Compared case-insensitively with each scan result's SSID in onScanCompleted.
	 */
	private static final String SSID_TO_CONNECT = "AIRPORT-WIFI-Free";
	
	/**
	 * Appends one line to mLogStr: the time formatted as yyyy-MM-dd HH:mm:ss, a space, the entry,
	 * then a newline.
	 */
	private void logRecord(String entry){
		mLogStr += sdf.format(new java.util.Date()) + " " + entry + "\n";
	}
	
	private String mDebugStr = "";
	public String getDebugString() {
		return mDebugStr;
	}
	
	/**
	 * Returns everything logged so far; with clear set to true it also empties the log, so the
	 * next read contains only newer entries.
	 */
	public String getClearLogStr(boolean clear) {
		String logStr = mLogStr;
		if (clear == true) {
			mLogStr = "";
		}
		return logStr;
	}
	
	public static String getLogStr(){
		return mLogStr;
	}
	
	private LoginWifi() {
	}
	
	/**
	 * Stores the context in the static field and starts an empty log; a null jsonInfo falls back
	 * to the built-in JSONSTRING list.
	 */
	private LoginWifi(Context context, String jsonInfo){
		mContext = context;
		mLogStr = "";
		if(jsonInfo == null)jsonString = JSONSTRING;
		else jsonString = jsonInfo;		
		
		jsonParser(jsonString);	
	}
	
	/**
	 * The first call creates the instance, fetches WifiManager and builds both receivers and their
	 * filters, but does not register them; startScan does that. A later call with a null jsonInfo
	 * returns the same instance untouched, even if the context differs. A later call with a
	 * non-null jsonInfo reparses the portal list and swaps in the new context.
	 */
	public static LoginWifi getLoginWifi(Context context, String jsonInfo) {
		if (mLoginWifi == null) {
			mLoginWifi = new LoginWifi(context,jsonInfo);
			loadWifiManager();
			
			connectionIntentFilter = new IntentFilter();
			connectionIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			connectionIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			connectionIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			
			connectionStateReceiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// A false "connected" extra is passed to onDisconnected, which acts only after
					// disconnectWifi has set DISCONNECTION_REQUEST_ISSUED.
					if (action.equalsIgnoreCase(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
						boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
						Log.d(TAG, "SUPPLICANT_CONNECTION_CHANGE_ACTION " + connected);
						// Only a connection that connect() asked for starts the check, so a repeated
						// broadcast does not restart a login under way.
						if (connected == true) {
							if (mLoginWifi.mState == CONNECTION_REQUEST_ISSUED)
								mLoginWifi.onConnected();
						}
						else {
							mLoginWifi.onDisconnected();
						}
					}
					else if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
						// onScanCompleted ignores this broadcast unless mState is SCAN_STARTED, so
						// later scan broadcasts do not start a new connection.
						mLoginWifi.onScanCompleted();
					}else if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)){
						//检测当前Wi-Fi联通状态
						mWifiManager.getConnectionInfo();
						// Maps the supplicant state to a detailed state. OBTAINING_IPADDR during a
						// pending connect also starts onConnected, so whichever broadcast arrives
						// first starts the check; onConnected then moves mState to
						// CHECKING_WEB_PAGE, and the other broadcast is ignored.
						NetworkInfo.DetailedState val = WifiInfo.getDetailedStateOf(mWifiManager.getConnectionInfo().getSupplicantState()); 
						Log.d(TAG, "我获得了DetailedState = "  + val);
						if(val == NetworkInfo.DetailedState.OBTAINING_IPADDR && mLoginWifi.mState == CONNECTION_REQUEST_ISSUED){							
							Toast.makeText(mContext, "OBTAINING_IPADDR", Toast.LENGTH_SHORT).show();
							mLoginWifi.onConnected();
						}							
					}
				}
			};
			
			wifiStateIntentFilter = new IntentFilter();
			wifiStateIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			
			wifiStateRecevier = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context context, Intent intent) {
					// Only WIFI_STATE_ENABLED is handled; enabling, disabling and unknown states
					// fall through the switch and do nothing.
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					switch (wifiState) {
					case WifiManager.WIFI_STATE_ENABLED:
						mLoginWifi.onWifiEnabled();
						break;
					}
				}
			};
		} else if (jsonInfo != null) {
			// a portals list fetched or cached later replaces the one in use
			mContext = context;
			mLoginWifi.jsonParser(jsonInfo);
		}
		return mLoginWifi;
	}
	private static void loadWifiManager() {
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * addNetwork returns -1 when it cannot add the configuration. Passing true to enableNetwork
	 * also disables the other configured networks. mState moves to CONNECTION_REQUEST_ISSUED only
	 * when the enable request is accepted, and the receivers then wait for that state.
	 */
	public boolean connect(WifiConfiguration wifiConfig)
	{
		// 注意，这个函数仅是把enable请求提交到network管理器，因此，连接在这里并没有完成
		int netId = mWifiManager.addNetwork(wifiConfig);
		boolean rtn = mWifiManager.enableNetwork(netId, true); 

		if (rtn == true) {
			mState = CONNECTION_REQUEST_ISSUED;
			Log.d(TAG, "Requested to addNetwork and enableNetwork");
		}
		else Log.e(TAG, "failed: enableNetwork returns false");
		
		return rtn;
	}
	
	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
    }
   
    /**
     * mState is set before the request so the enabled broadcast that follows finds
     * ENABLE_WIFI_REQUEST_ISSUED. It is set even when setWifiEnabled returns false, which leaves
     * the flow waiting for that broadcast.
     */
    public boolean startEnableWifi() {
    	mState = ENABLE_WIFI_REQUEST_ISSUED;
        boolean rtn = mWifiManager.setWifiEnabled(true);
        Toast.makeText(mContext, "setWifiEnabled", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "startEnableWifi returns " + rtn);
        return rtn;
    }
	
	/**
	 * With Wi-Fi on, this registers the connection receiver and asks for a scan. With Wi-Fi off,
	 * it requests enabling and registers the state receiver; onWifiEnabled then calls startScan
	 * again, which this time takes the first branch.
	 */
	public boolean startScan() {
		
		boolean rtn = false;
		boolean wifiEnabled = mLoginWifi.isWifiEnabled();
		int tried = 0;
		if (wifiEnabled == true) {
			mContext.registerReceiver(connectionStateReceiver,connectionIntentFilter); 

			// tried is incremented before the comparison, so it runs 1 to 5 and startScan is
			// called at most five times. For example, if the third call succeeds, the loop stops
			// with tried 3 and mState becomes SCAN_STARTED; if all five fail, mState drops back to
			// INITIAL_STATE.
			while (rtn == false && ++tried <= 5) { // 最多尝试5次
				rtn = mWifiManager.startScan();
				Toast.makeText(mContext, "startScan SSID => "+rtn,Toast.LENGTH_SHORT).show();
				Log.d(TAG, "startScan returns " + rtn);
			} 
			if (rtn == false) //失败回退
				mState = INITIAL_STATE;
			else
				mState = SCAN_STARTED; //预计下一状态
		}else{//使Wifi可用
			rtn = startEnableWifi();			
			mContext.registerReceiver(wifiStateRecevier,wifiStateIntentFilter);
		}
		return rtn;
	}
	
	/**
	 * Acts only in SCAN_STARTED and moves to SCAN_COMPLETED before searching, so repeated scan
	 * broadcasts do nothing. It connects to the first result whose SSID matches and returns
	 * connect's result. When nothing matches it returns false and stays in SCAN_COMPLETED, and no
	 * new scan is started.
	 */
	public boolean onScanCompleted() {
		boolean rtn = false;		
		if (mState == SCAN_STARTED) {
			mState = SCAN_COMPLETED;
			List<ScanResult> resultList = mWifiManager.getScanResults();
			boolean found = false;
			
			ScanResult foundScanResult = null;
			
			for (ScanResult result: resultList) {
				if (result.SSID.equalsIgnoreCase(SSID_TO_CONNECT)) {
					found = true;
					foundScanResult = result;
					break;  // 这里我只考虑只有一个SSID的情况
				}
			}
			if (found == true) {
				WifiConfiguration wifiConfig = new WifiConfiguration();
				// WifiConfiguration expects a text SSID wrapped in double quotes. Setting BSSID
				// ties the configuration to the access point found in this scan.
				wifiConfig.SSID = "\"" + foundScanResult.SSID + "\"";
				wifiConfig.BSSID = foundScanResult.BSSID;
				wifiConfig.priority = 1;
				// Key management NONE with open authentication describes a network that needs no
				// password.
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            	wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            	wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            	wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            	
            	wifiConfig.status = WifiConfiguration.Status.ENABLED;
            	
				Log.d(TAG, "onScanCompleted. Found SSID" + wifiConfig.SSID);
				Toast.makeText(mContext, "SSID found after scanning", Toast.LENGTH_SHORT).show();
				
				rtn = connect(wifiConfig);
				
			} else {
				Log.d(TAG, "onScanCompleted. Not found SSID" );				
				Toast.makeText(mContext, "No SSID found after scanning", Toast.LENGTH_SHORT).show();
			}
		}
		return rtn;
	}
	
	/**
	 * The DISCONNECTION_REQUEST_ISSUED state set on success is what lets onDisconnected and
	 * onConnectivityChanged record WIFI_DISCONNECTED.
	 */
	public boolean disconnectWifi() {
		boolean rtn = mWifiManager.disconnect();
		if (rtn == true) {
			mState = DISCONNECTION_REQUEST_ISSUED;	
			Log.d(TAG, "WifiManager.disconnect return true");
		}
		else {
			Log.d(TAG, "WifiManager.disconnect return false => failed");
		}
		return rtn;
	}
	private String getIpAddr() {
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// the address is stored with the first octet in the lowest byte
		int ipAddressValue = wifiInfo.getIpAddress();
		return String.format("%d.%d.%d.%d",
				( ipAddressValue &       0xff),
				((ipAddressValue >>  8)  & 0xff),
				((ipAddressValue >> 16) & 0xff),
				((ipAddressValue >> 24) & 0xff));
	}
	
	/**
	 * Returns null for a null IP. Otherwise it posts to the portal's onlinestate.do and reads two
	 * integers from the JSON reply. Any caught HTTP or JSON failure returns the map as filled so
	 * far: it is empty, or it holds only onlineNumber if todayNumber was missing.
	 */
	public HashMap<String, Integer> getAirportUserNum(String portIp){
		if(portIp == null) return null;
		
		HashMap<String, Integer> ret = new HashMap<String, Integer>();
		InputStream instream = null;
		try {
			HttpPost httppost = new HttpPost("http://"+portIp+":8080/airport/onlinestate.do?type=1");
			HttpResponse response = CustomerHttpClient.getHttpClient(4000).execute(httppost);
			HttpEntity entity = response.getEntity();		   
			String result = EntityUtils.toString(entity);
		    if (entity != null) {
		    	instream = entity.getContent();
		    }
		    
		    JSONObject 	jsonObj = new JSONObject(result);
		    ret.put(ONLINENUMBER, jsonObj.getInt(ONLINENUMBER));
		    ret.put(TODAYNUMBER, jsonObj.getInt(TODAYNUMBER));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		    if (instream != null) {
	            try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}
	
		return ret;
	}
 
	/**
	 * Static, set in onRedirectURL when the first redirect matches a portal entry, and kept after
	 * a login ends. getAirportIP, getAirportInfo and logoutWifi read it.
	 */
	private static AirPortInfo currentAirportInfo = null; 
            
	public String getAirportIP(){
	    return (currentAirportInfo == null) ? (null) : currentAirportInfo.getPortalIP();    		
	}
	
	public AirPortInfo getAirportInfo(){
	    return (currentAirportInfo == null) ? (null) : currentAirportInfo;
	}
	
	
	/**
	 * Shared failure path for the SOAP login callbacks: it logs a marker and ends the login with
	 * NETWORK_ERROR. The next method does the same with NETWORK_UNREACHABLE.
	 */
	private void internalOnNetworkError() {
		logRecord("M6");
		terminate(LoginWifi.NETWORK_ERROR);
	}
	private void internalOnNetworkUnreachable() {
		logRecord("M7");
		terminate(LoginWifi.NETWORK_UNREACHABLE);
	}
	
	
	
	/**
	 * The sip value taken from the old-mode aclogin redirect, used as the host for the later
	 * requests on port 9997.
	 */
	private String Guangzhou_SrcIP_Holder;
	
	
	/**
	 * Starts a fetch of TARGET_URL and then moves mState to CHECKING_WEB_PAGE, the state the first
	 * branches of onRedirectURL and onCheckResult expect.
	 */
	public void onConnected() {
	
		// Airport_Wifi_Online calls this to start a login from any state; the receiver calls it
		// only while a connect() request is pending.
		mState = CONNECTION_REQUEST_ISSUED; 
		if (mState == CONNECTION_REQUEST_ISSUED) {
			ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(TARGET_URL);
			checkRedirectWebPage.start();
			mState = CHECKING_WEB_PAGE;
			Log.d(TAG, "onConnected");
			logRecord("D");
		}
	}
	/**
	 * Sends one login to the fixed beijing endpoint using the device's current address and fixed
	 * values, and only logs the returned result code.
	 */
	public static void test()
	{
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		int ipAddressValue = wifiInfo.getIpAddress();
		String ipAddress = String.format("%d.%d.%d.%d",
				( ipAddressValue &       0xff),
				((ipAddressValue >>  8)  & 0xff),
				((ipAddressValue >> 16) & 0xff),
				((ipAddressValue >> 24) & 0xff));
		
					String username = "10000000000@jf";
					String password = "PASSWORD_PLACEHOLDER";
				
					SoapDataHandler_FreeWifiLogin freeWifiLoginHandler = new SoapDataHandler_FreeWifiLogin(mContext, BEIJING_WEBSERVICE_URL){
						@Override
						protected void onSoapDataSuccess() {
							Log.d(TAG, "上网登录返回" + parse_Result.get("result"));						
						}
					};			
					freeWifiLoginHandler.setmAuthKey("AUTH_KEY_PLACEHOLDER");
					freeWifiLoginHandler.setmIpAddress(ipAddress);
					freeWifiLoginHandler.setmPassword(password);
					freeWifiLoginHandler.setmUsername(username);
					freeWifiLoginHandler.process(true);
	}

	public void onDisconnected() {
		// Called by broadcast receiver
		if (mState == DISCONNECTION_REQUEST_ISSUED) {
			Toast.makeText(mContext, "onDisconnected", Toast.LENGTH_SHORT).show();
			mState = WIFI_DISCONNECTED;
		}
	}

	/**
	 * Does the same as onDisconnected without a Toast; it does nothing unless disconnectWifi
	 * issued the request.
	 */
	public void onConnectivityChanged() {//断开连接已得
		if (mState == DISCONNECTION_REQUEST_ISSUED) {
			mState = WIFI_DISCONNECTED;

			Toast.makeText(mContext, "WifiDisconnected onConnectivityChanged", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "onConnectivityChanged - WIFI_DISCONNECTED" );
		}
	}

	/**
	 * Unregisters the state receiver after the first enabled broadcast, then calls startScan,
	 * which now finds Wi-Fi on and registers the connection receiver.
	 */
	public void onWifiEnabled() {
		if (mState == ENABLE_WIFI_REQUEST_ISSUED) {
			mState = WIFI_ENABLED;
			mContext.unregisterReceiver(wifiStateRecevier);
			
			Toast.makeText(mContext, "Wifi Enabled", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "onWifiEnabled");
			startScan();
		}
	}
	
	public String getSSID() {
		WifiInfo wi = mWifiManager.getConnectionInfo();
		return wi.getSSID(); 
	}
	

	public void setmUsername(String username) {
		this.mUsername = username+"@jf";
	}
	public void setmPassword(String password) {
		this.mPassword = password;
	}
	
	public int getState() {
		return mState;
	}
	
	public void addCallback(Runnable cb) {
		mCallback = cb;
	}
	
	/**
	 * Writes the final code first so the callback can read it through getState, then runs the
	 * Runnable set by addCallback.
	 */
	private void terminate(int state) {
		mState = state;
		mCallback.run();
	}


	
	/**
	 * Fetches TARGET_URL and returns true only for status 200. Any other status, or a protocol or
	 * I/O exception, gives false.
	 */
	public static boolean isWifiFreeConnected()  {
		final HttpGet request = new HttpGet(TARGET_URL);
    	InputStream in = null;
    	HttpClient httpClient = null;
    	httpClient = CustomerHttpClient.getHttpClient(10000); 
  	  
	    try{
	    	HttpResponse response = httpClient.execute(request);
	    	HttpEntity entity = response.getEntity();
	    	if (entity != null) {
	    		in = entity.getContent();
	    	}
	    	StatusLine statusLine = response.getStatusLine();
	    	int statusCode = statusLine.getStatusCode();
	    	if (statusCode == HttpStatus.SC_OK) {
	    		return true;
	    	}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally { 
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
		return false;
	}
	public interface OnLogoutInterface{
		public void onLogout(boolean success);
	}
	/**
	 * Without a portal chosen during login, it reports false at once. Otherwise it calls the
	 * portal's PortalLogout service with the device's address. A result of "200" reports true, and
	 * each error hook reports false after the handler's own default handling.
	 */
	public void logoutWifi(final OnLogoutInterface logoutInterface){
		AirPortInfo airportInfo = getAirportInfo();
		if(airportInfo == null){
			logRecord("Not found any airport portal info!");
			if(logoutInterface != null)
				logoutInterface.onLogout(false);
			return;
		}
		final String WEBSERVICE_URL = "http://"+airportInfo.getPortalIP()+":8080/airport/services/PortalLogout?wsdl";
		SoapDataHandler_FreeWifiLogout logoutHandler = new SoapDataHandler_FreeWifiLogout(LoginWifi.mContext, WEBSERVICE_URL){
			@Override
			protected void onSoapDataSuccess() {
				String result = (String) parse_Result.get("result"); 
				boolean ret = false;
				if(result.equalsIgnoreCase("200")){
					ret = true;
					logRecord(" Logout successful!");
				}else{
					logRecord(" Logout failed!");					
				}
				
				if(logoutInterface != null)
				logoutInterface.onLogout(ret);
				
			}
			@Override
			protected void onNetworkUnknow() {
				super.onNetworkUnknow();
				logRecord("Logout failed with network unknow error");
				returnErrorResponse();
			}
			@Override
			protected void onNetworkTimeout() {
				logRecord(" Logout failed with network timeout");
				super.onNetworkTimeout();
				returnErrorResponse();
			}
			@Override
			protected void onNetworkUnreachable() {
				logRecord("Logout failed with network unreachable");
				super.onNetworkUnreachable();
				returnErrorResponse();
			}
			@Override
			protected void onNetworkXmlParserError() {
				logRecord(" Logout failed with network XmlParserError");
				super.onNetworkXmlParserError();
				returnErrorResponse();
			}		
			@Override
			protected void onUnknownError() {
				logRecord("Logout failed with unknow error");
				super.onUnknownError();
				returnErrorResponse();
			}
			
			private void returnErrorResponse(){
				if(logoutInterface != null)
					logoutInterface.onLogout(false);
			}
		};
		logoutHandler.setmAuthKey("AUTH_KEY_PLACEHOLDER");	
		String ipAddress = getIpAddr();
		logoutHandler.setmIpAddress(ipAddress);
		if(airportInfo.getAirPort().equals("beijing"))
			logoutHandler.setmType(LOGOUT_TYPE_BEIJING);
		else 
			logoutHandler.setmType(LOGOUT_TYPE_NON_BEIJING);
		logoutHandler.process(true);
	}
	/**
	 * Each instance performs one request, and its callbacks read and write the outer mState. The
	 * same class serves every login step, and mState alone decides which step a callback belongs
	 * to.
	 */
	public class ConcreteCheckRedirectWebPage extends CheckRedirectWebPage {
		
		public ConcreteCheckRedirectWebPage(String url) {
			super(url);
		}
		public ConcreteCheckRedirectWebPage(String url, HttpEntity entity) {
			super(url, entity);
		}
		
		
		/**
		 * The first redirect identifies the portal and picks a branch by portal type. Later
		 * redirects are handled by the old-mode and fat-AP states below.
		 */
		@Override
		public void onRedirectURL(String redirectURL) {
			if (mState == CHECKING_WEB_PAGE) {
				if(redirectURL.indexOf("/airport/index.do") != -1){
					Pattern p = Pattern.compile("http://(\\d+.\\d+.\\d+.\\d+):\\d*/airport/index.do\\??(\\w*)=?(\\w*).*");
					Matcher matcher = p.matcher(redirectURL);
					if(!matcher.find()){
						logRecord("Not match the first 302 info:/airport/index.do ...");
						terminate(LOGIN_GET_302_INFO_ERROR);
						return;
					}
					String pIp = matcher.group(1);
					String pAirport = matcher.group(3);
					String wsUrl = matcher.group(0);
					// A redirect without a query leaves group 3 empty, and the lookup then uses
					// "beijing".
					if(pAirport.length() == 0) pAirport = "beijing";
					if(apmap.containsKey(pAirport + "@" + pIp)){
						currentAirportInfo = apmap.get(pAirport + "@" + pIp);
						String pType = "not find any pType";
						if(currentAirportInfo.getPortalIP().equalsIgnoreCase(pIp)){
							pType = currentAirportInfo.getPortalType();
						}							
						logRecord(pType);	
						// Both of these types log in through a SOAP call to the entry's loginURL.
						// Its result is applied only while mState is still GUANGZHOU_V2_DETECTED.
						if(pType.equalsIgnoreCase("PortalTypeBeijingV2") || pType.equalsIgnoreCase("PortalTypeGuangzhouV3")){
							wsUrl = currentAirportInfo.getLoginURL();	 
							mState = GUANGZHOU_V2_DETECTED;
							SoapDataHandler_FreeWifiLogin freeWifiLoginHandler = new SoapDataHandler_FreeWifiLogin(mContext, wsUrl){
								@Override
								protected void onSoapDataSuccess() {					    
									Log.d(TAG, "上网登录返回" + parse_Result.get("result"));
									String returnCode = (String) parse_Result.get("result"); 
									if (returnCode.equalsIgnoreCase("200")) {
										if (mState == GUANGZHOU_V2_DETECTED) {
											logRecord("GuangZhou V3 auth success ...");
											terminate(GUANGZHOU_V2_AUTH_SUCCESS);
										}
									}
									else {
										if (mState == GUANGZHOU_V2_DETECTED) {
											logRecord("GuangZhou V3 auth failed ...");
											terminate(GUANGZHOU_V2_AUTH_FAILED);
										}
									}
								}
							
								@Override
								protected void onNetworkUnknow() {
									internalOnNetworkError();
								}
								@Override
								protected void onNetworkTimeout() {
									internalOnNetworkError();
								}
								@Override
								protected void onNetworkUnreachable() {
									internalOnNetworkUnreachable();
								}
								@Override
								protected void onNetworkXmlParserError() {
									internalOnNetworkError();
								}		
								@Override
								protected void onUnknownError() {
									internalOnNetworkError();
								}
							};
							freeWifiLoginHandler.setmAuthKey("AUTH_KEY_PLACEHOLDER");	
							String ipAddress = getIpAddr();
							freeWifiLoginHandler.setmIpAddress(ipAddress);
							freeWifiLoginHandler.setmPassword(mPassword);
							freeWifiLoginHandler.setmUsername(mUsername);
							freeWifiLoginHandler.process(true);
							logRecord(" In GuangZhou V2 Mode, resend url ...");	
						}else if(pType.equalsIgnoreCase("PortalTypeGuangzhouV2")){
							logRecord(" In GuangZhou old Mode, resend url ...");	
							mState = LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_OLD_MODE;
							ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(wsUrl);
							checkRedirectWebPage.start();	
						}else if(pType.equalsIgnoreCase("PortalTypeGuangzhouV1")){
							logRecord(" In Fat ap Mode, resend url ...");	
							mState = LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_FATAP;	
							ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(wsUrl);
							checkRedirectWebPage.start();					
						}
						else{
							logRecord(" Not any Mode, terminate ...");
							terminate(LOGIN_GET_302_INFO_ERROR);							
						}
					}else{
						logRecord("Can not find the airport info in json list ...");
						terminate(LOGIN_GET_302_INFO_ERROR);						
					}
				}else{
					logRecord(" Not find /airport/index.do, terminate ...");
					terminate(LOGIN_GET_302_INFO_ERROR);
				}
			}else if (mState == LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_OLD_MODE) {
				logRecord(" In GuangZhou old mode after resend ...");
				// Group 1 is the host with an optional :8080, and group 2 is the sip value up to
				// the first "&"; the pattern needs an "&" after sip. The username and password are
				// then posted as a form to port 9997 on the sip host.
				Pattern p = Pattern.compile("http://(\\d+.\\d+.\\d+.\\d+(?::8080)?)/airport/aclogin.do\\?sip=(.*?)&.*");
				Matcher m = p.matcher(redirectURL);
				boolean ret = m.find();
				if (ret == true) {
					logRecord(" In GuangZhou old mode, the pattern matches ...");	
					List<NameValuePair> entityList = new ArrayList<NameValuePair>();
					entityList.add(new BasicNameValuePair("username", mUsername));
					entityList.add(new BasicNameValuePair("password", mPassword));
					HttpEntity reqEntity = null;
					try {
						reqEntity = new UrlEncodedFormEntity(entityList);
					} catch (UnsupportedEncodingException e) {
						// The form entity's default encoding is always available, so this
						// exception is not expected here.
						throw new AssertionError(e);
					}
					
				    logRecord("X7");
					ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
							"http://" + m.group(2) + ":9997/login", reqEntity);
					logRecord("X8");
					checkRedirectWebPage.start();
					Guangzhou_SrcIP_Holder = m.group(2);
					mState = LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_2;
					logRecord("X9");
				} else {					
					logRecord(" In GuangZhou old mode, the pattern does not match ...");
					ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(redirectURL);
					logRecord("XB");
					checkRedirectWebPage.start();
					logRecord("XC");
				}
			}else if (mState == LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_FATAP) {
				logRecord(" In Fat AP mode, the second 302 respones ...");
				// The groups are the res value, the uamip address, the uamport number and the
				// userurl remainder. The pattern needs at least one character between the port
				// digits and "&userurl"; another parameter there, as in
				// "uamport=3990&mac=m&userurl=x", keeps all of 3990 in group 3.
				Pattern p = Pattern.compile("http://\\d+.\\d+.\\d+.\\d+:8080/airport/universalPortalEntrance.do\\?res=(\\w+?)&uamip=(\\d+\\.\\d+\\.\\d+\\.\\d+).*uamport=(\\d+).+&userurl=(.*)");
				Matcher m = p.matcher(redirectURL);
				boolean ret = m.find();
				if (ret == true) {
					if (m.group(1).equalsIgnoreCase("notyet")) {
						String newUrl = "http://" + m.group(2) + ":" + m.group(3)
								+ "/login?userurl=" + m.group(4)
								+ "&username=" + LoginWifi.this.mUsername
								+ "&temp_password=" + LoginWifi.this.mPassword
								+ "&button=Login";
						ConcreteCheckRedirectWebPage checkRedirectWebPage = 
								new ConcreteCheckRedirectWebPage(newUrl);			
						checkRedirectWebPage.start();	
						mState = LOGIN_WEBPAGE_FOR_CHENGDU_SENT;
						logRecord("9");
						// Wait for last 302 response here ...
					}
					else { // success or failed
						logRecord("A");
						terminate(INVALID_STATE_A);
					}
				}
			}
			else if (mState == LOGIN_WEBPAGE_FOR_CHENGDU_SENT) {	
				// Ends the login on res=success or res=failed; any other res value leaves mState
				// unchanged.
				logRecord(" In Fat AP mode , the last 302 respones ...");
				Pattern p = Pattern.compile("http://\\d+.\\d+.\\d+.\\d+:8080/airport/universalPortalEntrance.do\\?res=(\\w+?)&.*");
				Matcher m = p.matcher(redirectURL);
				if (!m.find()) {
					logRecord(" In Fat AP mode, the last 302 does not match ...");
					terminate(LOGIN_GET_302_INFO_ERROR);
					return;
				}
				String result = m.group(1);
				
				if (result.equalsIgnoreCase("success")) {
					logRecord("F");
					terminate(CHENGDU_AUTH_SUCCESS);
				}
				else if (result.equalsIgnoreCase("failed")) {
					logRecord("M1");
					terminate(CHENGDU_AUTH_FAILED);
				}				
			}

		}
		/**
		 * Handles 200 responses. In the first step, a body containing "index.do?aiport=beijing"
		 * starts the SOAP login at the fixed beijing endpoint, and any other page ends the login
		 * with BEIJING_NOT_MATCHING.
		 */
		@Override
		public void onCheckResult(String pageContent) 
		{
			if (mState == CHECKING_WEB_PAGE) {
				if (pageContent.indexOf("index.do?aiport=beijing") != -1) {
					SoapDataHandler_FreeWifiLogin freeWifiLoginHandler = new SoapDataHandler_FreeWifiLogin(mContext, BEIJING_WEBSERVICE_URL){
						@Override
						protected void onSoapDataSuccess() {
						    Log.d(TAG, "上网登录返回" + parse_Result.get("result"));
						    String returnCode = (String) parse_Result.get("result");
						    mDebugStr = returnCode;
						  
							if (returnCode.equalsIgnoreCase("200")) {
								logRecord("Beijing auth success ...");
								terminate(BEIJING_AUTH_SUCCESS);
							}
							else {
								logRecord(" Beijing auth failed...");
								terminate(BEIJING_AUTH_FAILED);
							}
						}
					
						@Override
						protected void onNetworkUnknow() {
							internalOnNetworkError();
						}
						@Override
						protected void onNetworkTimeout() {
							internalOnNetworkError();
						}
						@Override
						protected void onNetworkUnreachable() {
							internalOnNetworkUnreachable();
						}
						@Override
						protected void onNetworkXmlParserError() {
							internalOnNetworkError();
						}
						@Override
						protected void onUnknownError() {
							internalOnNetworkError();
						}
					};			
					freeWifiLoginHandler.setmAuthKey("AUTH_KEY_PLACEHOLDER");	
					String ipAddress = getIpAddr();
					freeWifiLoginHandler.setmIpAddress(ipAddress);
					freeWifiLoginHandler.setmPassword(mPassword);
					freeWifiLoginHandler.setmUsername(mUsername);
					freeWifiLoginHandler.process(true);
					logRecord("Receive 200 OK responese, and matches beijing ...");		
				} else {
					logRecord(" Receive 200 OK responese, Not matches beijing ...");
					terminate(BEIJING_NOT_MATCHING);
				}
			}
			else if (mState == LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_2) {
				// Group 1 is the query after "/login?" up to the closing quote; it is resent to
				// the sip host on port 9997.
				Pattern p = Pattern.compile(".*window.location.href='/login\\?(.*?)';.*");
				Matcher m = p.matcher(pageContent);
				boolean ret = m.find();
				if (ret == true) {
					ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
							"http://" + Guangzhou_SrcIP_Holder +  ":9997/login?" 
							+ m.group(1));
					checkRedirectWebPage.start();
					logRecord(" In GuangZhou old mode , Receive 200 OK responese, Pattern matches ...");
					mState = LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_3;
				} else {
					logRecord(" In GuangZhou old mode , Receive 200 OK responese, Pattern does not match ...");
					terminate(GUANGZHOU_DID_2_NOT_MATCHING);
				}
			}  // LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_2
			else if (mState == LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_3) {
				// The body is kept so getDebugString can show the page this step received.
				mDebugStr = pageContent;
				// img.src = "/result/success/index.html"
				Pattern p = Pattern.compile(GUANGZHOU_ALLOWUSER);
				Matcher m = p.matcher(pageContent);
				boolean ret = m.find();
				if (ret == true) {
					logRecord(" In GuangZhou old mode , Receive last 200 OK responese, Pattern matches ...");
					ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
							"http://" + Guangzhou_SrcIP_Holder + ":9997" + m.group(1));
					checkRedirectWebPage.start();
					
					mState = LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_4;
				}
				else {
					logRecord(" In GuangZhou old mode , Receive last 200 OK responese, Pattern does not match ...");
					terminate(GUANGZHOU_AUTH_FAILED);
				}
			} // LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_3
			else if (mState == LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_4) {
				logRecord("M4");
				terminate(GUANGZHOU_AUTH_SUCCESS);
			}
		}
		/**
		 * A connection failure at any step ends the login with NETWORK_ERROR, whatever mState was.
		 */
		@Override
		public void onConnectionError() {
			logRecord("T");
			terminate(NETWORK_ERROR);
		}

		/**
		 * A response body that could not be read at any step ends the login with
		 * ENTITY_PARSE_ERROR.
		 */
		@Override
		public void onParseError() {
			logRecord("M2");
			terminate(ENTITY_PARSE_ERROR);
		}
	}
}
