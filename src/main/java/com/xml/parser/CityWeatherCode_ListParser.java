/*
 * Reads the status from "Note" and two counts from "TotalCount" and "Rcount", then, on success,
 * collects CityInfoEntity objects from each "Cities" node via getList. The grouped layout maps
 * every "GroupName" under "Groups" to its cities in insertion order. If that path throws for any
 * reason, the root's own "Cities" node is parsed instead, and "result" holds an ArrayList rather
 * than a LinkedHashMap. The result map is created once in the constructor and reused across parse
 * calls.
 */
package com.xml.parser;

import com.xml.entity.CityInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CityWeatherCode_ListParser {

	private ArrayList<CityInfoEntity> entityList;
	private LinkedHashMap<String, ArrayList<CityInfoEntity>> groupList;
	private CityInfoEntity entity;

	private final String STATUS = "Note";
	private final String TOTAL_COUNT = "TotalCount";
	private final String RECORD_COUNT = "Rcount";
	private final String NODE_GROUPS = "Groups";
	private final String NODE_GROUP_NAME = "GroupName";
	private final String NODE_CITY_LIST = "Cities";

	private Map<String, Object> result;

	public CityWeatherCode_ListParser() {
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

		// Without a case-insensitive "Success", the map holds status and counts but no "result".
		if (!status.equalsIgnoreCase("Success")) {
			return result;
		}

		try {

			// get SoapObjectList
			SoapObject soap_groupList = (SoapObject) root.getProperty(NODE_GROUPS);

			// LinkedHashMap
			groupList = new LinkedHashMap<String, ArrayList<CityInfoEntity>>();
			// Put in early; the catch below can replace it, discarding groups built before the
			// failure.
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
	 * Each child of the "Cities" node becomes one entity filled by the reflection helper. An empty
	 * node returns an empty list, and a missing node fails the lookup or cast.
	 */
	private ArrayList<CityInfoEntity> getList(SoapObject soap_group) {
		// get SoapObjectList
		SoapObject soap_List = (SoapObject) soap_group.getProperty(NODE_CITY_LIST);
		// ArrayList
		ArrayList<CityInfoEntity> entityList = new ArrayList<CityInfoEntity>();
		// get city count
		int cityCount = soap_List.getPropertyCount();
		// generate
		for (int j = 0; j < cityCount; j++) {
			entity = new CityInfoEntity();
			entityList.add(entity);

			// soapobject
			SoapObject soap_entity = (SoapObject) soap_List.getProperty(j);

			// reflect
			SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
		}
		return entityList;
	}

}
