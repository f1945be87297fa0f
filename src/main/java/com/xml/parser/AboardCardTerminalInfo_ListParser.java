/*
 * Turns a SOAP response whose "ListInfo" child holds one nested object per record into a result
 * map, with "status" always set to "Success" and "result" holding a list of
 * AboardCardTerminalInfo_Entity objects, each filled by SetEntityValue_By_Reflect from the child
 * at the same index. The map is created once in the constructor, so repeated parse calls on one
 * instance overwrite the same keys in the same map.
 */
package com.xml.parser;

import com.xml.entity.AboardCardTerminalInfo_Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AboardCardTerminalInfo_ListParser {

	private ArrayList<AboardCardTerminalInfo_Entity> entityList;
	private AboardCardTerminalInfo_Entity entity;
	
	private final String LIST_INFO = "ListInfo";

	private Map<String, Object> result;

	public AboardCardTerminalInfo_ListParser() {
		result = new HashMap<String, Object>();
	}

	public Map<String, Object> parse(SoapObject parserContent) {
		SoapObject root = parserContent;

		// status=Success
		result.put("status", "Success");

		// ArrayList
		entityList = new ArrayList<AboardCardTerminalInfo_Entity>();
		// The list is stored before it is filled, so the early return below still hands back an
		// empty list under "result".
		result.put("result", entityList);

		// get SoapObjectList
		SoapObject soap_entityList;

		try {
			soap_entityList = (SoapObject) root.getProperty(LIST_INFO);
		} catch (Exception e) {
			// A missing or non-object "ListInfo" node lands here and yields "Success" with zero
			// records, so callers cannot tell absent data from an empty list.
			return result;
		}
		
		// get count
		int count = soap_entityList.getPropertyCount();

		// generate
		for (int i = 0; i < count; i++) {
			entity = new AboardCardTerminalInfo_Entity();
			entityList.add(entity);

			// soapobject
			SoapObject soap_entity = (SoapObject) soap_entityList.getProperty(i);

			// reflect
			SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
		}

		return result;
	}
}
