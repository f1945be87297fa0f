/*
 * Builds a list of FlightEntity objects from a flight-schedule SOAP response, copying each flight
 * node's fields by reflection and giving every flight the response's FlightDate. Counts are read
 * first, then the Note status decides whether the list is read at all.
 */
package com.xml.parser;

import com.xml.entity.FlightEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class FlightListParser {
	private final String QUERY_DATE = "QueryDatetime";
	private final String FLIGHT_DATE = "FlightDate";
	private final String STATUS = "Note";
	private final String TOTAL_COUNT = "TotalCount";
	private final String RECORD_COUNT = "Rcount";
	
	private final String FLIGHT_LIST = "FlightInfos";
	private Map<String, Object> result =new HashMap<String, Object>();
	private FlightEntity flight;
	private List<FlightEntity> flight_list;
	public Map<String, Object> parse(SoapObject parserContent){
		// Both counts are parsed as integers before anything else, so a non-numeric value throws
		// NumberFormatException out of parse.
		result.put("total_count", Integer.parseInt(
				(parserContent.getProperty(TOTAL_COUNT)).toString()));
		result.put("record_count", Integer.parseInt(
				(parserContent.getProperty(RECORD_COUNT)).toString()));
		try{
			String status = parserContent.getProperty(STATUS).toString();
			// A Note other than "Success" returns early with only the two counts; the status key
			// is not set in that case.
			if(!(status.equalsIgnoreCase("Success")))return result;
			result.put("status", status);
			result.put("query_date", (parserContent.getProperty(QUERY_DATE)).toString().replace("-", "/"));
			result.put("flight_date", (parserContent.getProperty(FLIGHT_DATE)).toString().replace("-", "/"));
		}catch (Exception e) {
			result.put("status", "Success");
		}
		
		
		
		String flight_date = "";
		try {
			// Hyphens become slashes; if the node cannot be read, every flight gets an empty date
			// string.
			flight_date = parserContent.getProperty(FLIGHT_DATE).toString().replace("-", "/");
		} catch (Exception e) {}
		
		flight_list = new ArrayList<FlightEntity>();
		result.put("result", flight_list);
		SoapObject soap_flightList = (SoapObject)parserContent
					.getProperty(FLIGHT_LIST);
		int flightCount = soap_flightList.getPropertyCount();
		for (int i = 0; i < flightCount; i++) {
			flight = new FlightEntity();
			flight_list.add(flight);

			SoapObject soap_flight = (SoapObject) soap_flightList.getProperty(i);
			flight.setDate(flight_date);
			SetEntityValue_By_Reflect.setEntityValue(soap_flight, flight);
		}
		return result;
	}





}
