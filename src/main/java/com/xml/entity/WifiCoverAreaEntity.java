/*
 * Holds a named area with pinyin spellings, an area name, a URL and an optional bitmap. Through
 * ThreeNodeEntity the name serves as both name and short name and the pinyin getters map to the
 * pingyin fields. Code, extra and group name are always null.
 */
package com.xml.entity;

import android.graphics.Bitmap;

public class WifiCoverAreaEntity implements ThreeNodeEntity{
	
	private String name = "";
	private String pingyin = "";
	private String pingyinshort = "";
	private String areaname = "";
	private String URL = "";
	
	/**
	 * Stays null until setAirportImage is called.
	 */
	private Bitmap airportImage;
	
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPingyin() {
		return pingyin;
	}
	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}
	public String getPingyinshort() {
		return pingyinshort;
	}
	public void setPingyinshort(String pingyinshort) {
		this.pingyinshort = pingyinshort;
	}
	public String getareaname() {
		return areaname;
	}
	public void setareaname(String areaname) {
		this.areaname = areaname;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		this.URL = uRL;
	}
	/**
	 * Always null, as is getExtra; this entity has no code or extra value.
	 */
	@Override
	public String getCode() {
		return null;
	}
	@Override
	public String getExtra() {
		return null;
	}
	@Override
	public String getPinyin() {
		return pingyin;
	}
	@Override
	public String getPinyinShort() {
		return pingyinshort;
	}
	@Override
	public String getNameShort() {
		return name;
	}
	/**
	 * Always returns null, and setGroupName stores nothing, so a group name assigned through the
	 * interface cannot be read back.
	 */
	@Override
	public String getGroupName() {
		
		return null;
	}
	@Override
	public void setGroupName(String s) {
		
	}
	public Bitmap getAirportImage() {
		return airportImage;
	}
	public void setAirportImage(Bitmap airportImage) {
		this.airportImage = airportImage;
		
	}
}
