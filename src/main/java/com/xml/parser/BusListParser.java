/*
 * Reads the status from "Note" and the counts from "TotalCount" and "Rcount", then, on success,
 * builds a BusEntity for each child of "BusInfos", each filled by the reflection helper, and
 * returns the list under "result". Both counts are parsed before the status check, so a
 * non-numeric value throws even for failure responses. A missing "BusInfos" node is not caught and
 * throws out of parse.
 */
package com.xml.parser;

import com.xml.entity.BusEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class BusListParser {

	private ArrayList<BusEntity> busList;
	private BusEntity busEntity;

	private final String STATUS = "Note";
	private final String TOTAL_COUNT = "TotalCount";
	private final String RECORD_COUNT = "Rcount";
	private final String NODE_BUS_LIST = "BusInfos";
	private final String NODE_BUS = "tb_AirportBus";

	private Map<String, Object> result;

	public BusListParser() {
		result = new HashMap<String, Object>();
	}

	public Map<String, Object> parse(SoapObject parserContent) {
		SoapObject root = parserContent;

		// status
		String status = root.getProperty(STATUS).toString();
		result.put("status", status);

		// total number
		int total_count = Integer.parseInt(root.getProperty(TOTAL_COUNT).toString());
		result.put("total_count", total_count);

		// record number
		int record_count = Integer.parseInt(root.getProperty(RECORD_COUNT).toString());
		result.put("record_count", record_count);

		// A status other than "Success", in any case, returns without a "result" key. Callers must
		// check "status" first.
		if (!status.equalsIgnoreCase("Success")) {
			return result;
		}

		// ArrayList
		busList = new ArrayList<BusEntity>();
		// The list is put into the map before filling, so its reference stays valid as entries are
		// appended.
		result.put("result", busList);

		// get SoapObjectList
		SoapObject soap_busList = (SoapObject) root.getProperty(NODE_BUS_LIST);

		// get count
		int busCount = soap_busList.getPropertyCount();

		// generate
		for (int i = 0; i < busCount; i++) {
			BusEntity entity = new BusEntity();
			busList.add(entity);

			// soapobject
			SoapObject soap_busEntity = (SoapObject) soap_busList.getProperty(i);

			// reflect
			SetEntityValue_By_Reflect.setEntityValue(soap_busEntity, entity);
		}

		return result;
	}
}
