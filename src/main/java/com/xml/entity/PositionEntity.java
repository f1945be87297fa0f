/*
 * Groups one shop type's id and name with its map points. Only the name has a getter, and
 * setPoints keeps the caller's list by reference.
 */
package com.xml.entity;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * 一类商铺在机场地图上的位置。
 */
public class PositionEntity {
	private int type_id;
	private String type_name;
	private ArrayList<Point> points;

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public void setPoints(ArrayList<Point> points) {
		this.points = points;
	}
}
