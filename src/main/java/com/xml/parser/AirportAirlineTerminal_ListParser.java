/*
 * Flattens a two-level airport and airline-terminal response into one list. For each airport in
 * "AirportAirlineTerminalList" it reads Code, NameShort, szPinyin and szPinyinShort, then creates
 * one AirportAirlineTerminalEntity per child of that airport's "ListAirlineTerminal", copying the
 * airport fields into it before the reflection helper fills in the terminal's own values. For
 * example, two airports with 3 and 1 terminals yield 4 entities and a "total_count" of 4. An
 * airport with no terminals contributes nothing. Every lookup is unguarded, so a missing node
 * throws out of parse.
 */
package com.xml.parser;

import com.xml.entity.AirportAirlineTerminalEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AirportAirlineTerminal_ListParser {

	private List<AirportAirlineTerminalEntity> mAirportAirlineTerminalList;

	private final String AIRPORT_AIRLINE_TERMINALLIST = "AirportAirlineTerminalList";

	private final String CODE = "Code";
	private final String NAMESHORT = "NameShort";
	private final String PINYIN = "szPinyin";
	private final String PINYIN_SHORT = "szPinyinShort";

	private final String AIRLINE_TERMINAL_LIST = "ListAirlineTerminal";

	private Map<String, Object> result;

	public AirportAirlineTerminal_ListParser() {
		result = new HashMap<String, Object>();
	}

	public Map<String, Object> parse(SoapObject parserContent) {
		SoapObject root = parserContent;

		mAirportAirlineTerminalList = new ArrayList<AirportAirlineTerminalEntity>();
		// The list is put into the map before parsing, and the same reference is filled in place.
		result.put("result", mAirportAirlineTerminalList);
		result.put("status", "Success"); // always success

		SoapObject soapAirportAirlineTerminalList = (SoapObject) root.getProperty(AIRPORT_AIRLINE_TERMINALLIST);
		int airportAirlineTerminalCount = soapAirportAirlineTerminalList.getPropertyCount();
		for (int i = 0; i < airportAirlineTerminalCount; i++) {
			SoapObject soap_airportAirlineTerminal = (SoapObject) soapAirportAirlineTerminalList.getProperty(i);

			// These four values are read once per airport and repeated on each of its terminal
			// entities.
			String airportCode = soap_airportAirlineTerminal.getProperty(CODE).toString();
			String airportNameShort = soap_airportAirlineTerminal.getProperty(NAMESHORT).toString();
			String airportPinyin = soap_airportAirlineTerminal.getProperty(PINYIN).toString();
			String airportPinyinShort = soap_airportAirlineTerminal.getProperty(PINYIN_SHORT).toString();

			SoapObject soap_airlineTerminalList = (SoapObject) soap_airportAirlineTerminal
					.getProperty(AIRLINE_TERMINAL_LIST);
			int terminalCount = soap_airlineTerminalList.getPropertyCount();
			for (int j = 0; j < terminalCount; j++) {
				AirportAirlineTerminalEntity airportAirlineTerminalEntity = new AirportAirlineTerminalEntity();
				airportAirlineTerminalEntity.setCode(airportCode);
				airportAirlineTerminalEntity.setNameShort(airportNameShort);
				airportAirlineTerminalEntity.setszPinyin(airportPinyin);
				airportAirlineTerminalEntity.setszPinyinShort(airportPinyinShort);

				SoapObject soap_airlineTerminal = (SoapObject) soap_airlineTerminalList.getProperty(j);
				// The airport fields are set first, so any field the reflection helper also writes
				// ends up with the terminal node's value.
				SetEntityValue_By_Reflect.setEntityValue(soap_airlineTerminal, airportAirlineTerminalEntity);

				mAirportAirlineTerminalList.add(airportAirlineTerminalEntity);
			}

		}

		// Counts flattened terminal entries, not airports, and is set only after both loops
		// finish.
		result.put("total_count", mAirportAirlineTerminalList.size());

		return result;
	}
}
