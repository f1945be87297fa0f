/*
 * Builds a HelpEntity for each child of the "listHelp" node, filled by the reflection helper, and
 * returns them under "result" with "status" fixed to "Success". The node lookup is unguarded, so
 * an absent "listHelp" throws out of parse rather than giving an empty list.
 */
package com.xml.parser;

import com.xml.entity.HelpEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AppHelp_ListParser {

	private ArrayList<HelpEntity> entityList;
	
	private final String NODE_LIST = "listHelp";

	private Map<String, Object> result;

	public AppHelp_ListParser() {
		result = new HashMap<String, Object>();
	}

	public Map<String, Object> parse(SoapObject parserContent) {
		SoapObject root = parserContent;

		// status=Success
		result.put("status", "Success");

		// ArrayList
		entityList = new ArrayList<HelpEntity>();
		// Stored before filling, so the caller sees every entity the loop appends.
		result.put("result", entityList);

		// get SoapObjectList
		SoapObject soap_entityList = (SoapObject) root.getProperty(NODE_LIST);

		// get count
		int count = soap_entityList.getPropertyCount();

		// generate
		for (int i = 0; i < count; i++) {
			// A fresh entity on each pass, added before it is filled, so list order follows child
			// order.
			HelpEntity entity = new HelpEntity();
			entityList.add(entity);

			// soapobject
			SoapObject soap_entity = (SoapObject) soap_entityList.getProperty(i);

			// reflect
			SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
		}

		return result;
	}
}
