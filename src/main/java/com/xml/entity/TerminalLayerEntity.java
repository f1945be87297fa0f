/*
 * Serializable holder for one terminal floor: the airport code and terminal name it belongs to, a
 * floor level number, and the pixel size of that floor's image.
 */
package com.xml.entity;

import java.io.Serializable;

/**
 *      
 * 描述：航站楼楼层信息
 */
public class TerminalLayerEntity implements Serializable
{
	private String airportCode;/* 机场简写 */
	private String terminalName;/* 机场航站楼名称 */
	/**
	 * The int fields default to 0, so a layer whose level or image size was never set reports 0
	 * for them.
	 */
	private int levle;/* 等级 */
	private int imageWidth;/* 图片宽度 */
	private int imageHeight;/* 图片高度 */

	public String getAirportCode() {
		return airportCode;
	}

	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public int getLevle() {
		return levle;
	}

	public void setLevle(int levle) {
		this.levle = levle;
	}
	
	public int getImageWidth() {
		return imageWidth;
	}
	
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

}
