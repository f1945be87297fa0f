/*
 * Reads the status from "Note" and, only on success, the counts from "Total" and "Return". It then
 * turns each child of "ListPosition" into a PositionEntity with an integer type id, a type name,
 * and a list of Points decoded from its "PositionData" strings. Types with no position data are
 * left out, so the list can be shorter than the number of children or "record_count". Unlike the
 * sibling parsers, a failed status returns before the counts are parsed, so malformed counts then
 * cause no error.
 */
package com.xml.parser;

import android.graphics.Point;

import com.xml.entity.PositionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AirportStorePosition_ListParser {

	private ArrayList<PositionEntity> position_list;
	private PositionEntity positionEntity;

	private final String STATUS = "Note";
	private final String TOTAL_COUNT = "Total";
	private final String RECORD_COUNT = "Return";

	private final String NODE_POSITION_LIST = "ListPosition";
	private final String NODE_POSITION_TYPE_NAME = "TypeName";
	private final String NODE_POSITION_TYPE_ID = "TypeID";
	private final String NODE_POSITION_DATA = "PositionData";

	private Map<String, Object> result;

	public AirportStorePosition_ListParser() {
		result = new HashMap<String, Object>();
	}

	public Map<String, Object> parse(SoapObject parserContent) {
		SoapObject root = parserContent;

		// status
		String status = root.getProperty(STATUS).toString();
		result.put("status", status);

		// On a failed status the map carries only "status", with no counts and no "result".
		if (!status.equalsIgnoreCase("Success")) {
			return result;
		}

		// total count and return count
		int total_count = Integer.parseInt(root.getProperty(TOTAL_COUNT).toString());
		result.put("total_count", total_count);

		int record_count = Integer.parseInt(root.getProperty(RECORD_COUNT).toString());
		result.put("record_count", record_count);

		position_list = new ArrayList<PositionEntity>();
		result.put("result", position_list);

		SoapObject soap_positionList = (SoapObject) root.getProperty(NODE_POSITION_LIST);
		int positionCount = soap_positionList.getPropertyCount();

		for (int i = 0; i < positionCount; i++) {
			positionEntity = new PositionEntity();
			SoapObject soap_position = (SoapObject) soap_positionList.getProperty(i);
			String id = soap_position.getProperty(NODE_POSITION_TYPE_ID).toString();
			String name = soap_position.getProperty(NODE_POSITION_TYPE_NAME).toString();
			// A TypeID that is not a plain integer throws NumberFormatException and aborts the
			// whole parse.
			positionEntity.setType_id(Integer.parseInt(id));
			positionEntity.setType_name(name);

			SoapObject soap_positionDataList = (SoapObject) soap_position.getProperty(NODE_POSITION_DATA);
			int positionDataCount = soap_positionDataList.getPropertyCount();

			// The entity was already built, but it is skipped before being added, so types with
			// zero points never reach the result.
			if (positionDataCount == 0)
				continue;

			// Added before its point list is attached; the reference is the same, so the points
			// still appear.
			position_list.add(positionEntity);

			ArrayList<Point> pointList = new ArrayList<Point>();
			positionEntity.setPoints(pointList);

			for (int j = 0; j < positionDataCount; j++) {
				// Each point is read as a primitive text value, not a nested object. A nested node
				// here fails the cast.
				SoapPrimitive soap_positionData = (SoapPrimitive) soap_positionDataList.getProperty(j);
				String positionData = soap_positionData.toString();

				// Splits on lowercase "x" and truncates toward zero, so "12.7x40.2" gives
				// Point(12, 40) and "-3.9x5" gives Point(-3, 5). A string without "x" leaves one
				// element and throws ArrayIndexOutOfBoundsException. Parts beyond the second are
				// ignored.
				String[] positionInfo = positionData.split("x");
				int x = (int) Float.parseFloat(positionInfo[0]);
				int y = (int) Float.parseFloat(positionInfo[1]);
				Point p = new Point(x, y);

				pointList.add(p);

			}
		}

		return result;
	}

}
