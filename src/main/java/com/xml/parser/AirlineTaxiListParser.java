/*
 * Reads the status from "Note" and a count from "Return". On success it first tries a grouped
 * layout, where "Groups" holds nodes that each carry a "GroupName" and an "AirportList", and maps
 * each name to the AirportNameCode list that getList builds. If any step of that path throws, it
 * falls back to reading "AirportList" straight from the root. In that case "result" becomes a
 * plain ArrayList rather than a map, so callers must check the type of "result".
 */
package com.xml.parser;

import com.xml.entity.AirportNameCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AirlineTaxiListParser {

	private LinkedHashMap<String, ArrayList<AirportNameCode>> groupList;
	private AirportNameCode entity;

	private final String TAG = AirlineTaxiListParser.class.getSimpleName();
	private final String STATUS = "Note";
	private final String RECORD_COUNT = "Return";
	private final String NODE_GROUPS = "Groups";
	private final String NODE_GROUP_NAME = "GroupName";
	private final String NODE_AIRPORT_LIST = "AirportList";

	private Map<String, Object> result;

	public AirlineTaxiListParser() {
		result = new HashMap<String, Object>();
	}

	public Map<String, Object> parse(SoapObject parserContent) {
		SoapObject root = parserContent;

		// status
		String status = root.getProperty(STATUS).toString();
		result.put("status", status);

		// record number
		int record_count = Integer.parseInt(root.getProperty(RECORD_COUNT).toString());
		result.put("record_count", record_count);

		// Case-insensitive match. A failed status leaves no "result" key, only the status and the
		// count.
		if (!status.equalsIgnoreCase("Success")) {
			return result;
		}

		try {

			// get SoapObjectList
			SoapObject soap_groupList = (SoapObject) root.getProperty(NODE_GROUPS);

			// LinkedHashMap
			groupList = new LinkedHashMap<String, ArrayList<AirportNameCode>>();
			// Stored before the loop runs. If a later group throws, the catch below replaces this
			// entry, discarding the groups already parsed.
			result.put("result", groupList);

			// get group_count
			int groupCount = soap_groupList.getPropertyCount();
			
			// generate
			for (int i = 0; i < groupCount; i++) {
				SoapObject soap_group = (SoapObject) soap_groupList.getProperty(i);

				// get title
				String groupName = soap_group.getProperty(NODE_GROUP_NAME).toString();

				// put
				groupList.put(groupName, getList(soap_group));
			}
		} catch (Exception e) {
			e.printStackTrace();

			// not group
			result.put("result", getList(root));
		}

		return result;
	}

	/**
	 * Returns a fresh list on every call. The shared entity field is reassigned for each item, so
	 * afterwards it references only the last entity built.
	 */
	private ArrayList<AirportNameCode> getList(SoapObject soap_group) {
		// get SoapObjectList
		SoapObject soap_airportList = (SoapObject) soap_group.getProperty(NODE_AIRPORT_LIST);
		// ArrayList
		ArrayList<AirportNameCode> entityList = new ArrayList<AirportNameCode>();
		// get airline_count
		int airportCount = soap_airportList.getPropertyCount();
		// generate
		for (int j = 0; j < airportCount; j++) {
			entity = new AirportNameCode();
			entityList.add(entity);

			// soapobject
			SoapObject soap_entity = (SoapObject) soap_airportList.getProperty(j);

			// reflect
			SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
		}
		return entityList;
	}

}
