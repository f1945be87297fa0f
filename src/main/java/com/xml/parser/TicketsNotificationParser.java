/*
 * Reads ticket notifications from a SOAP response: status comes from "Note", and only when it is
 * "0" and "count" is not "0" are the "Notify" children turned into NotifyInfoResult_Entity objects
 * filled by reflection.
 */
package com.xml.parser;

import com.xml.entity.NotifyInfoResult_Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class TicketsNotificationParser {
	private final String STATUS = "Note";
	private final String COUNT = "count";

	private final String NODE_NOTIFICATION_LIST = "Notify";

	private ArrayList<NotifyInfoResult_Entity> entityList;
	private Map<String, Object> result = new HashMap<String, Object>();

	public Map<String, Object> parse(final SoapObject parserContent) {
		String status = parserContent.getProperty(STATUS).toString();
		result.put("status", status);
		// Here a Note of "0" means success; any other value returns a map holding only the status.
		if (!("0".equalsIgnoreCase(status))) {
			return result;
		} else {
			String count_notificaton = parserContent.getProperty(COUNT)
					.toString();
			if ("0".equalsIgnoreCase(count_notificaton)) {
				// With no notifications the map has no "result" key at all, rather than an empty
				// list.
				return result;
			} else {
				entityList = new ArrayList<NotifyInfoResult_Entity>();
				result.put("result", entityList);

				SoapObject codeList = (SoapObject) parserContent
						.getProperty(NODE_NOTIFICATION_LIST);
				int count = codeList.getPropertyCount();
				for (int i = 0; i < count; i++) {
					NotifyInfoResult_Entity entity = new NotifyInfoResult_Entity();
					entityList.add(entity);
					SoapObject entity_soapObject = (SoapObject) codeList
							.getProperty(i);
					SetEntityValue_By_Reflect.setEntityValue(
							entity_soapObject, entity);
				}
				return result;

			}

		}
	}

}
