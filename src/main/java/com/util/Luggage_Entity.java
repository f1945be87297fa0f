/*
 * Holds a luggage name and an icon id; only the name has a getter.
 */
package com.util;

/**
 * 一个行李：名称和图标。
 */
public class Luggage_Entity {
	private String name;
	private int icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
