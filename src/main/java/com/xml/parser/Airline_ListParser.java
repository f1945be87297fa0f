/*
 * Reads the status from "Note" and two counts from "TotalCount" and "Rcount", then, on success,
 * builds AirlineEntity lists either per group or flat. The grouped path reads "Groups", and each
 * group contributes its "GroupName" as a key whose value is getList's parse of that group's
 * "AirlineInfo" node. If the grouped path throws, the root itself is parsed as one "AirlineInfo"
 * list, and "result" holds an ArrayList instead of a LinkedHashMap. Both counts are parsed with
 * Integer.parseInt before the status check, so a malformed count throws regardless of status.
 */
package com.xml.parser;

import com.xml.entity.AirlineEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Airline_ListParser {

	private ArrayList<AirlineEntity> entityList;
	private LinkedHashMap<String, ArrayList<AirlineEntity>> groupList;
	private AirlineEntity entity;

	private final String STATUS = "Note";
	private final String TOTAL_COUNT = "TotalCount";
	private final String RECORD_COUNT = "Rcount";
	private final String NODE_GROUPS = "Groups";
	private final String NODE_GROUP_NAME = "GroupName";
	private final String NODE_AIRLINE_LIST = "AirlineInfo";

	private Map<String, Object> result;

	public Airline_ListParser() {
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

		// Only a case-insensitive "Success" continues. Otherwise "result" is never set.
		if (!status.equalsIgnoreCase("Success")) {
			return result;
		}

		try {

			// get SoapObjectList
			SoapObject soap_groupList = (SoapObject) root.getProperty(NODE_GROUPS);

			// LinkedHashMap
			groupList = new LinkedHashMap<String, ArrayList<AirlineEntity>>();
			// Placed in the map early. The catch may swap it for the flat list, which drops any
			// partially filled groups.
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
	 * Each child of the "AirlineInfo" node becomes one entity, added before the reflection helper
	 * fills it, so list order matches child order. An empty node yields an empty list.
	 */
	private ArrayList<AirlineEntity> getList(SoapObject soap_group) {
		// get SoapObjectList
		SoapObject soap_List = (SoapObject) soap_group.getProperty(NODE_AIRLINE_LIST);
		// ArrayList
		ArrayList<AirlineEntity> entityList = new ArrayList<AirlineEntity>();
		// get airline_count
		int airlineCount = soap_List.getPropertyCount();
		// generate
		for (int j = 0; j < airlineCount; j++) {
			entity = new AirlineEntity();
			entityList.add(entity);

			// soapobject
			SoapObject soap_entity = (SoapObject) soap_List.getProperty(j);

			// reflect
			SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
		}
		return entityList;
	}
}
