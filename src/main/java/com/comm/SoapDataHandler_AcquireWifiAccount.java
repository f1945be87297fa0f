/*
 * Requests a WiFi account for the stored phone number and passes the raw response through
 * unparsed. It becomes the single result, with total_count fixed at 1; query starts the request
 * through process(true).
 */
package com.comm;

import android.content.Context;

import com.calnetra.GetDataBySoap;

import java.util.HashMap;
import java.util.Map;

public abstract class SoapDataHandler_AcquireWifiAccount extends SoapDataHandler_SingleRequest {
	
	private final static String authKey = "YOUR_AUTH_KEY";
	
	public SoapDataHandler_AcquireWifiAccount(Context context) {
		super(context);
	}
	
	public void query(){
		process(true);
	}
	
	@Override
	public Map<String, Object> getSoapData() {
		return GetDataBySoap.acquireWifiAccount(POA_UserInfo.getPhoneNum(mContext), authKey);
	}

	@Override
	public Map<String, Object> getParser_Result(Object parserContent) {
		// A fresh map on each call, so no entry from an earlier response carries over.
		parse_Result=new HashMap<String,Object>();
		parse_Result.put(POCommon.KEY_RESULT, parserContent);
		parse_Result.put(POCommon.KEY_TOTAL_COUNT, 1);
		return parse_Result;
	}

}
