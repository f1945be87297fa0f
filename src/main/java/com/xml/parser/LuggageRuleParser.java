/*
 * Reads one luggage rule by following Groups, Group, Luggages and Luggage in turn and filling a
 * LuggageRuleEntity from that node by reflection. Status and both counts are stored first; only a
 * Note of "Success" (any case) leads on to the entity.
 */
package com.xml.parser;

import com.xml.entity.LuggageRuleEntity;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LuggageRuleParser {
	
	private final String STATUS = "Note";
	private final String TOTAL_COUNT = "TotalCount";
	private final String RECORD_COUNT = "Rcount";
	
	private final String GROUPS = "Groups";
	private final String GROUP = "Group";
	private final String LUGGAGES = "Luggages";
	private final String LUGGAGE = "Luggage";
	
	private LuggageRuleEntity ruleEntity;
	private Map<String, Object> result = new HashMap<String, Object>();
	
	public LuggageRuleParser(){
	}
	public Map<String, Object> parse(SoapObject parserContent){
		String status = parserContent.getProperty(STATUS).toString();
		result.put("status", status);
		// Counts are parsed before the status check, so non-numeric counts throw even for a
		// response whose Note is not "Success".
		result.put("total_count", Integer.parseInt(
				(parserContent.getProperty(TOTAL_COUNT)).toString()));
		result.put("record_count", Integer.parseInt(
				(parserContent.getProperty(RECORD_COUNT)).toString()));
		if(!(status.equalsIgnoreCase("Success"))){
			return result;
		}
			SoapObject soap_group = (SoapObject) parserContent
					.getProperty(GROUPS);
			soap_group = (SoapObject) soap_group.getProperty(GROUP);
			soap_group = (SoapObject) soap_group.getProperty(LUGGAGES);
			// Each lookup is by name and yields a single child, so only one Luggage node ends up
			// in the result.
			SoapObject soap_entity = (SoapObject) soap_group.getProperty(LUGGAGE);
			ruleEntity = new LuggageRuleEntity();
			result.put("result", ruleEntity);
			SetEntityValue_By_Reflect.setEntityValue(soap_entity, ruleEntity);
		
		return result;
	}

}
