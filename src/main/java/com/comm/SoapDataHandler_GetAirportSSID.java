/*
 * Requests the airport SSID information and keeps its string form in SSIDInfo for the subclass.
 * getParser_Result returns null and does not set parse_Result, so subclasses must read SSIDInfo
 * instead.
 */
package com.comm;

import android.content.Context;

import com.calnetra.GetDataBySoap;

import java.util.Map;

abstract public class SoapDataHandler_GetAirportSSID extends
		SoapDataHandler_SingleRequest {
	
	
	protected String SSIDInfo=null;

	public SoapDataHandler_GetAirportSSID(Context context) {
		super(context);
	}

	@Override
	public Map<String, Object> getSoapData() {
		return GetDataBySoap.getAirportSSID();
	}

	@Override
	public Map<String, Object> getParser_Result(Object parser_object) {
		this.SSIDInfo=parser_object.toString();
		return null;
	}
}
