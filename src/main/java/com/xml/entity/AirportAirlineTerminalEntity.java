/*
 * Airport entry tied to an airline's terminal, exposed as a ThreeNodeEntity. The interface name
 * comes from the short-name field, and the pinyin accessors delegate to the sz-prefixed getters.
 * setCode and setTerminalName store values as given, while the other setters trim and therefore
 * throw on null.
 */
package com.xml.entity;

public class AirportAirlineTerminalEntity implements ThreeNodeEntity{
	private String code;
	private String nameShort;
	private String szPinyin;
	private String szPinyinShort;
	private String airlineShortName;
	private String terminalName;
	
	/**
	 * Empty string by default, so getGroupName returns non-null before setGroupName is called.
	 */
	private String groupName = "";
	
	public String getCode(){
		return code;
	}
	public void setCode(String code){
		this.code=code;
	}
	public String getNameShort(){
		return nameShort;
	}
	public void setNameShort(String nameShort){
		this.nameShort=nameShort.trim();
	}
	public String getszPinyin(){
		return szPinyin;
	}
	public void setszPinyin(String pinyin){
		this.szPinyin=pinyin.trim();
	}
	public String getszPinyinShort(){
		return szPinyinShort;
	}
	public void setszPinyinShort(String pinyinShort){
		this.szPinyinShort=pinyinShort.trim();
	}
	public String getAirlineShortName() {
		return airlineShortName;
	}
	public void setAirlineShortName(String airlineShortName) {
		this.airlineShortName = airlineShortName.trim();
	}
	public String getTerminalName() {
		return terminalName;
	}
	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}
	@Override
	public String getName() {
		// There is no separate full name; getName and getNameShort both return nameShort.
		return nameShort;
	}
	@Override
	public String getExtra() {
		// Always null for this entity.
		return null;
	}
	@Override
	public String getPinyin() {
		return getszPinyin();
	}
	@Override
	public String getPinyinShort() {
		return getszPinyinShort();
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
