/*
 * Converts the "listUpdate" node of a SOAP response into Update_Entity objects holding each
 * entry's type and UpdateDate text, always under a "Success" status.
 */
package com.xml.parser;

import com.xml.entity.Update_Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Update_Info_Parser {

	private final String LIST_UPDATE = "listUpdate";
	private final String TYPE = "type";
	private final String UPDATE_DATE = "UpdateDate";
	private Map<String, Object> result = new HashMap<String, Object>();
	public Map<String, Object> parse(SoapObject parserContent){
		result.put("status", "Success");
		SoapObject updateList = (SoapObject) parserContent.getProperty(LIST_UPDATE);
		int count = updateList.getPropertyCount();
		// Sized to the child count so the list does not need to grow while filling; it is placed
		// in the map before being filled.
		ArrayList<Update_Entity> arrayList = new ArrayList<Update_Entity>(count);
		result.put("result", arrayList);
		for(int i = 0; i < count; i ++){
			Update_Entity entity = new Update_Entity();
			SoapObject soap_update = (SoapObject)updateList.getProperty(i);
			entity.setType(soap_update.getProperty(TYPE).toString());
			entity.setUpdate_time(soap_update.getProperty(UPDATE_DATE).toString());
			arrayList.add(entity);
		}
		return result;
	}

}
