/*
 * Pairs a data type name with its server update time, both kept as raw strings with no parsing.
 */
package com.xml.entity;

/**
 * 一类数据在服务器上的更新时间。
 */
public class Update_Entity {
	private String type;
	private String update_time;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
