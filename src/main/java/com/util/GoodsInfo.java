/*
 * Holds one goods item by name with the name of its luggage and a selected flag that starts false.
 */
package com.util;

/**
 * 行李中的一件物品。
 */
public class GoodsInfo {
	private String luggageName;
	private String goodsName;
	private boolean selected;

	public String getLuggageName() {
		return luggageName;
	}

	public void setLuggageName(String luggageName) {
		this.luggageName = luggageName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
