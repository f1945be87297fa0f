/*
 * Reads the status from "Note" and two counts from "TotalCount" and "Rcount", then, on success,
 * builds an insertion-ordered map from each group's "GroupName" to the LuggageRuleEntity list
 * under its "Luggages" node. Each entity is filled by the reflection helper from its matching
 * child. Both counts are parsed before the status check, so a non-numeric count throws even when
 * the response reports failure. The grouped lookups have no fallback, so a missing "Groups" node
 * throws out of parse.
 */
package com.xml.parser;

import com.xml.entity.LuggageRuleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AirlineLuggageListParser {

	private ArrayList<LuggageRuleEntity> entityList;
	private LinkedHashMap<String, ArrayList<LuggageRuleEntity>> groupList;
	private LuggageRuleEntity entity;

	private final String STATUS = "Note";
	private final String TOTAL_COUNT = "TotalCount";
	private final String RECORD_COUNT = "Rcount";
	private final String NODE_GROUPS = "Groups";
	private final String NODE_GROUP_NAME = "GroupName";
	private final String NODE_AIRLINE_LIST = "Luggages";

	/**
	 * Created once per parser instance and returned by reference, so a second parse call rewrites
	 * the map an earlier caller may still hold.
	 */
	private Map<String, Object> result;

	public AirlineLuggageListParser() {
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

		// The match ignores case. On any other status the map holds only status and the two
		// counts, with no "result" key, so callers must check status before reading "result".
		if (!status.equalsIgnoreCase("Success")) {
			return result;
		}

		// LinkedHashMap
		groupList = new LinkedHashMap<String, ArrayList<LuggageRuleEntity>>();
		result.put("result", groupList);

		// get SoapObjectList
		SoapObject soap_groupList = (SoapObject) root.getProperty(NODE_GROUPS);

		// get group_count
		int groupCount = soap_groupList.getPropertyCount();

		// generate
		for (int i = 0; i < groupCount; i++) {
			SoapObject soap_group = (SoapObject) soap_groupList.getProperty(i);

			// get title
			String gourpName = soap_group.getProperty(NODE_GROUP_NAME).toString();

			// get SoapObjectList
			SoapObject soap_airlineList = (SoapObject) soap_group.getProperty(NODE_AIRLINE_LIST);

			// ArrayList
			entityList = new ArrayList<LuggageRuleEntity>();
			// A repeated group name replaces the earlier list, dropping its entries, while the
			// LinkedHashMap keeps the key at its first insertion position.
			groupList.put(gourpName, entityList);

			// get airline_count
			int airlineCount = soap_airlineList.getPropertyCount();

			// generate
			for (int j = 0; j < airlineCount; j++) {
				entity = new LuggageRuleEntity();
				entityList.add(entity);

				// soapobject
				SoapObject soap_entity = (SoapObject) soap_airlineList.getProperty(j);

				// reflect
				SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
			}

		}

		return result;
	}

}
