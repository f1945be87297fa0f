/*
 * City record exposed as a ThreeNodeEntity, mapping name, code and pinyin onto its sz-prefixed
 * fields. The sz-prefixed setters for name, pinyin, code and position trim and so throw on null.
 * setName and setCode write the same name and code fields without trimming.
 */
package com.xml.entity;

public class CityInfoEntity implements ThreeNodeEntity{
	private String nCityID;
	private String szCityName;
	private String szPinyin;
	private String szPinyinShort;
	private String szCityCode;
	private String szPosition;
	private String nRank;
	
	/**
	 * Unlike the other entities, groupName starts as null, so getGroupName returns null until
	 * setGroupName is called.
	 */
	private String groupName;
	
	public String getnCityID() {
		return nCityID;
	}
	public void setnCityID(String nCityID) {
		this.nCityID = nCityID;
	}
	public String getszCityName() {
		return szCityName;
	}
	public void setszCityName(String szCityName) {
		this.szCityName = szCityName.trim();
	}
	public String getszPinyin() {
		return szPinyin;
	}
	public void setszPinyin(String szPinyin) {
		this.szPinyin = szPinyin.trim();
	}
	public String getszPinyinShort() {
		return szPinyinShort;
	}
	public void setszPinyinShort(String szPinyinShort) {
		this.szPinyinShort = szPinyinShort.trim();
	}
	public String getszCityCode() {
		return szCityCode;
	}
	public void setszCityCode(String szCityCode) {
		this.szCityCode = szCityCode.trim();
	}
	public String getszPosition() {
		return szPosition;
	}
	public void setszPosition(String szPosition) {
		this.szPosition = szPosition.trim();
	}
	public String getnRank() {
		return nRank;
	}
	public void setnRank(String nRank) {
		this.nRank = nRank;
	}
	public void setName(String cityName){
		// Writes the same field as setszCityName but untrimmed; whichever is called last wins.
		szCityName = cityName;
	}
	@Override
	public String getName() {
		return getszCityName();
	}
	public void setCode(String code){
		szCityCode = code;
	}
	@Override
	public String getCode() {
		return getszCityCode();
	}
	@Override
	public String getExtra() {
		// Always null for cities.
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
	public String getNameShort() {
		// No separate short name exists, so this returns the full city name.
		return getName();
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
