/*
 * Reads the "FreeWifi" node of a SOAP response and turns each child into an InternetLocationEntity
 * holding its Name and ImageUrl text.
 */
package com.xml.parser;

import com.xml.entity.InternetLocationEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class InternetLocationListParser{
	private final String INTERNET_LOCATION_LIST = "FreeWifi";
	private final String INTERNET_LOCATION_ENTITY = "FreeInternet";
	private final String NODE_NAME = "Name";
	private final String NODE_IMAGEURL = "ImageUrl";
	
	private Map<String, Object> result = new HashMap<String, Object>();

	private InternetLocationEntity location;
	/**
	 * Recreated on every parse call while result is shared, so a second call replaces the list
	 * stored under "result".
	 */
	private List<InternetLocationEntity> location_list;
	public Map<String, Object> parse(final SoapObject parserContent){
		location_list = new ArrayList<InternetLocationEntity>();
		result.put("result", location_list);
		SoapObject soap_locationList = (SoapObject)parserContent
					.getProperty(INTERNET_LOCATION_LIST);
		int locationCount = soap_locationList.getPropertyCount();
		// total_count comes from the child count before the loop, so it is already stored if a
		// later child throws during reading.
		result.put("total_count", locationCount);
		for (int i = 0; i < locationCount; i++) {
			location = new InternetLocationEntity();
			location_list.add(location);
			SoapObject soap_location = (SoapObject) soap_locationList.getProperty(i);
			String name = soap_location.getProperty(NODE_NAME).toString();
			location.setmName(name);
			String imageURL = soap_location.getProperty(NODE_IMAGEURL).toString();
			location.setmImageURL(imageURL);
		}
		return result;
	}




}
