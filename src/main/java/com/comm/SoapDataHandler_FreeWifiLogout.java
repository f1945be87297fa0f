/*
 * Sends a free Wi‑Fi logout request with a type code, IP address, auth key and service URL, and
 * passes the raw response to the subclass under "result". The setters must run before query,
 * because getSoapData reads the fields only when the request runs. The two-argument superclass
 * constructor gives the progress dialog its own text.
 */
package com.comm;

import android.content.Context;

import com.calnetra.GetDataBySoap;

import java.util.HashMap;
import java.util.Map;

abstract public class SoapDataHandler_FreeWifiLogout extends
		SoapDataHandler_SingleRequest  {
	
	private int mType;
	private String mIpAddress;
	private String mAuthKey;
	private String mURL;
	
	public void setmType(int mType) {
		this.mType = mType;
	}

	public void setmIpAddress(String mIpAddress) {
		this.mIpAddress = mIpAddress;
	}

	public void setmAuthKey(String mAuthKey) {
		this.mAuthKey = mAuthKey;
	}

	public SoapDataHandler_FreeWifiLogout(Context context,String URL) {
		super(context,"正在断开...");
		mURL = URL;
	}
	
	public void query(){
		process(true);
	}

	@Override
	public Map<String, Object> getSoapData() {
	
		// mType is passed through unchanged; it is 0 unless setmType was called.
		return GetDataBySoap.GetLoginOutResponse(mIpAddress, mAuthKey, mType, mURL);
		
	}

	@Override
	public Map<String, Object> getParser_Result(Object parser_object) {

		parse_Result=new HashMap<String, Object>();
		parse_Result.put("result", parser_object);
		parse_Result.put("total_count", 1);
		return parse_Result;
	}

}
