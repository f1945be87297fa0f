/*
 * Turns a notification SOAP response into a map with a fixed "Success" status, the integer "count"
 * as total_count and, when that count is not "0", a list of NotificationEntity objects read from
 * the "Notify" node.
 */
package com.xml.parser;

import com.xml.entity.NotificationEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Notification_ListParser {

	private final String STATUS = "Note";
	private final String TOTAL_COUNT = "count";
	private final String NODE_NOTIFICATION_LIST = "Notify";
	
	private NotificationEntity entity;

	private Map<String, Object> result = new HashMap<String, Object>();
	public Map<String, Object> parse(final SoapObject parserContent){
		String count = parserContent.getProperty(TOTAL_COUNT).toString();
		result.put("status", "Success");
		result.put("total_count", Integer.parseInt(count));
		// The check compares the raw text, so a count written as "00" still goes on to read the
		// list.
		if(count.equals("0")){
			return result;
		}else{
			result.put("result", getList(parserContent));
			return result;
		}
	}
	
	private ArrayList<NotificationEntity> getList(SoapObject soap_group){
		soap_group = (SoapObject) soap_group
				.getProperty(NODE_NOTIFICATION_LIST);
		ArrayList<NotificationEntity> entityList = new ArrayList<NotificationEntity>();
		// The list length follows the Notify node's children, not the count value read in parse.
		int notificationCount = soap_group.getPropertyCount();
		for (int j = 0; j < notificationCount; j++) {
			entity = new NotificationEntity();
			entityList.add(entity);
			SoapObject soap_entity = (SoapObject) soap_group.getProperty(j);
			SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
		}
		return entityList;
	}
}
