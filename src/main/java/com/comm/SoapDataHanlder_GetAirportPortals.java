/*
 * Requests the airport portal information and keeps its string form in portalsInfo for the
 * subclass. getParser_Result returns null and does not set parse_Result, so subclasses must read
 * portalsInfo instead.
 */
package com.comm;

import android.content.Context;

import com.calnetra.GetDataBySoap;

import java.util.Map;

abstract public class SoapDataHanlder_GetAirportPortals extends
		SoapDataHandler_SingleRequest {
	
	
	protected String portalsInfo=null;

	public SoapDataHanlder_GetAirportPortals(Context context) {
		super(context);
	}

	@Override
	public Map<String, Object> getSoapData() {
		return GetDataBySoap.getAirportPortals();
	}

	@Override
	public Map<String, Object> getParser_Result(Object parser_object) {
		this.portalsInfo=parser_object.toString();
		return null;
	}
}
