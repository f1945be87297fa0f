/*
 * Sends a free Wi‑Fi login request built from a username, password, IP address, auth key and
 * service URL, and passes the raw response to the subclass without parsing it. Call the setters
 * before query: getSoapData reads the fields only when the request runs, and any field left unset
 * is sent as null.
 */
package com.comm;

import android.content.Context;

import com.calnetra.GetDataBySoap;

import java.util.HashMap;
import java.util.Map;

abstract public class SoapDataHandler_FreeWifiLogin extends
		SoapDataHandler_SingleRequest  {
	
	private String mAuthKey;
	private String mIpAddress;
	private String mPassword;
	private String mUsername;
	private String mURL;
	
	public void setmUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public void setmIpAddress(String mIpAddress) {
		this.mIpAddress = mIpAddress;
	}

	public void setmAuthKey(String mAuthKey) {
		this.mAuthKey = mAuthKey;
	}

	public SoapDataHandler_FreeWifiLogin(Context context,String URL) {
		super(context);
		mURL = URL;
	}
	
	/**
	 * Always shows the progress dialog.
	 */
	public void query(){
		process(true);
	}

	@Override
	public Map<String, Object> getSoapData() {
	
		return GetDataBySoap.GetLoginResponse(mUsername, mPassword, mIpAddress, mAuthKey, mURL);
		
	}

	@Override
	public Map<String, Object> getParser_Result(Object parser_object) {

		// Each reply replaces parse_Result with a new map holding the unparsed response under
		// "result" and a fixed "total_count" of 1.
		parse_Result=new HashMap<String, Object>();
		parse_Result.put("result", parser_object);
		parse_Result.put("total_count", 1);
		return parse_Result;
	}

}
