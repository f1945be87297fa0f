/*
 * A plain holder that a region list fills with a display name and its code, both as strings.
 */
package com.elrara;

/**
 * 省、市、区县列表的一项：名字和6位行政区划编码
 */
public class Address_List_item {
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
