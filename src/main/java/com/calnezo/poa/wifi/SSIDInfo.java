/*
 * Caches an airport Wi-Fi SSID table in the "poa" preferences as a JSON string plus a date.
 * isExpired decides whether it needs refreshing, and update fetches it over SOAP and stores both
 * values. getSSIDs parses the stored JSON into a map keyed by airport name, and
 * getSpecialSSIDByCity looks a name up with a fixed fallback.
 */
package com.calnezo.poa.wifi;

import android.content.Context;
import android.os.Message;

import com.comm.POCommon;
import com.comm.SoapDataHandler_GetAirportSSID;
import com.util.App_Util;
import com.util.dal.DataBase_Info_WhichInfo_Update;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSIDInfo {
	public static class SSID{
		private String cityName;
		private String airportCode;
		private String value;
		public SSID(String cityName, String airportCode, String value){
			this.cityName = cityName;
			this.airportCode = airportCode;
			this.value = value;
		}
		public String getCityName(){
			return cityName;
		}
		
		public String getAirportCode(){
			return airportCode;
		}
		
		public String getValue(){
			return this.value;
		}
	}
	
	private int version;
	private String updateTime;
	private Context mContext;
	/**
	 * getSSIDs only adds to this map, so repeated calls overwrite entries with the same key and
	 * keep entries from earlier parses.
	 */
	private HashMap<String, SSID> ssidMap;
	
	public SSIDInfo(Context context){
		ssidMap = new HashMap<String, SSIDInfo.SSID>();
		mContext = context;
	}
	
	public boolean isExpired(){
		String ap_ssid_time = App_Util.preferenceOperate("poa", mContext, 1, "airport_ssid_date", null	);
		String ap_ssid_string = App_Util.preferenceOperate("poa", mContext, 1, "airport_ssid_string", null);
		// If either the cached string or its date is missing, the cache counts as expired, which
		// forces an update.
		if(ap_ssid_time == null || ap_ssid_string == null)
			return true;
		DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(mContext);
		// Dashes become slashes because the Date(String) constructor parses the slash form. The
		// stored date is then compared against the "AirportSSID" record in the database.
		boolean isExpire = dbwu.isExpire("AirportSSID", new Date(ap_ssid_time.replace("-", "/")));
		dbwu.close();
		return isExpire;
	}
	
	public interface Callback {
		public void cb(boolean isSuccess);
	}
	
	/**
	 * On success the fetched string and the database's "AirportSSID" date are stored before
	 * cb(true) runs. Any other result code calls cb(false).
	 */
	public void update(final Callback cb){
		new SoapDataHandler_GetAirportSSID(mContext){

			@Override
			protected void onSoapDataSuccess() {
					DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(mContext);
					String date = dbwu.getDbDateInfo("AirportSSID");
					dbwu.close();
					// SSIDInfo here is the string field inherited from the handler
					App_Util.preferenceOperate("poa", mContext, 2, "airport_ssid_string", SSIDInfo);
					// Storing the database's date here gives isExpired the value it compares
					// against later.
					App_Util.preferenceOperate("poa", mContext, 2, "airport_ssid_date", date);
					cb.cb(true);
			}
			@Override
			public void handleMessage(Message msg) {
				// The progress flag is reset and the dialog is dismissed before dispatching, so
				// the callback runs after the dialog is gone.
				is_progressing = false;
				if(isShowProgress)
					progressDialog.cancel();
				switch(msg.what){
				case POCommon.SOAP_DATA_SUCCESS:
					onSoapDataSuccess();
				break;
				default:
					cb.cb(false);
				}
			}
		
		}.process(true);
		
	}
	
	public HashMap<String, SSID> getSSIDs(){
		String ap_ssid_string = App_Util.preferenceOperate("poa", mContext, 1, "airport_ssid_string", null);
		if(ap_ssid_string != null){
			try {
				JSONObject jObj = new JSONObject(ap_ssid_string);
				// Any missing or mistyped field throws, the exception is swallowed, and the
				// entries already added stay in the map.
				version = jObj.getInt("version");
				updateTime = jObj.getString("updateTime");
				JSONArray jArraySSID = jObj.getJSONArray("SSID");
				if(jArraySSID != null){
					for(int i = 0; i < jArraySSID.length(); i++){
						JSONObject obj = jArraySSID.getJSONObject(i);
						String airport =obj.getString("airport");
						String apCode = obj.getString("airportCode");
						String value = obj.getString("value");
						// Entries are keyed by airport name, and a later duplicate name replaces
						// an earlier one.
						ssidMap.put(airport, new SSID(airport, apCode,value));
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ssidMap;
	}
	
	/**
	 * Each call re-reads and re-parses the cached JSON. The fixed default is returned when the
	 * name is absent or nothing is cached.
	 */
	public String getSpecialSSIDByCity(String cityName){
		SSID ssid = getSSIDs().get(cityName);
		if(ssid == null)
			return "AIRPORT-FREE-WiFi";
		else
			return ssid.getValue();
	}
}
