/*
 * Airline record that also serves as a ThreeNodeEntity, mapping the interface's name, short name,
 * code and pinyin getters onto its own airline fields. Every field setter trims its argument, so
 * passing null to any of them throws NullPointerException. Getters return null until the matching
 * setter has run.
 */
package com.xml.entity;

public class AirlineEntity implements ThreeNodeEntity{
	private String airlineName;
	private String airlineNameShort;
	private String airlineCode;
	private String airlinePinyin;
	private String airlinePinyinShort;
	private String airlinePhoneNo;
	
	/**
	 * Starts as an empty string rather than null; setGroupName replaces it without trimming.
	 */
	private String groupName = "";
	
	public String getAirlineName() {
		return airlineName;
	}
	public void setAirlineName(String airlineName) {
		this.airlineName = airlineName.trim();
	}
	public String getAirlineNameShort() {
		return airlineNameShort;
	}
	public void setAirlineNameShort(String airlineNameShort) {
		this.airlineNameShort = airlineNameShort.trim();
	}
	public String getAirlineCode() {
		return airlineCode;
	}
	public void setAirlineCode(String airlineCode) {
		this.airlineCode = airlineCode.trim();
	}
	public String getAirlinePinyin() {
		return airlinePinyin;
	}
	public void setAirlinePinyin(String airlinePinyin) {
		this.airlinePinyin = airlinePinyin.trim();
	}
	public String getAirlinePinyinShort() {
		return airlinePinyinShort;
	}
	public void setAirlinePinyinShort(String airlinePinyinShort) {
		this.airlinePinyinShort = airlinePinyinShort.trim();
	}
	public String getAirlinePhoneNo() {
		return airlinePhoneNo;
	}
	public void setAirlinePhoneNo(String airlinePhoneNo) {
		this.airlinePhoneNo = airlinePhoneNo.trim();
	}
	@Override
	public String getName() {
		return airlineName;
	}
	@Override
	public String getCode() {
		return airlineCode;
	}
	@Override
	public String getExtra() {
		// Always null; airlines supply no extra value.
		return null;
	}
	@Override
	public String getPinyin() {
		return airlinePinyin;
	}
	@Override
	public String getPinyinShort() {
		return airlinePinyinShort;
	}
	@Override
	public String getNameShort() {
		return airlineNameShort;
	}
	@Override
	public String getGroupName() {
		return groupName;
	}
	@Override
	public void setGroupName(String name) {
		groupName = name;
	}
}
