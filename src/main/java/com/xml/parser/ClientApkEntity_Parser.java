/*
 * Builds a result map with a fixed "Success" status and a ClientApkEntity whose fields are copied
 * by reflection from the given SOAP node.
 */
package com.xml.parser;

import com.xml.entity.ClientApkEntity;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ClientApkEntity_Parser {

	private Map<String, Object> result = new HashMap<String, Object>();
	public Map<String, Object> parse(SoapObject parserContent){
		result.put("status", "Success");
		ClientApkEntity entity = new ClientApkEntity();
		result.put("result", entity);
		SetEntityValue_By_Reflect.setEntityValue(parserContent, entity);
		return result;
	}
}
