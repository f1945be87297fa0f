/*
 * Serializable record for one airport ground-transport line. Text fields start as empty strings
 * rather than null, and the three typed fields start at false, 1 and 1. Their setters take text
 * and parse it, so every field can be filled from string values.
 */
package com.xml.entity;

import java.io.Serializable;

public class BusEntity implements Serializable{

	private String nID="";
	private String szAirportThreeCodeFk="";
	private String szLineName="";
	private String szStartPoint="";
	private String szEndPoint="";
	private String szMidwayPonit="";
	private String szInfo="";
	private String szIntervalTime="";
	private String szTimeLength="";
	private String szTicketPrice="";
	private String szFirstBusTime="";
	private String szLastBusTime="";
	/**
	 * These defaults hold until the matching setter runs; each setter overwrites them with the
	 * parsed value.
	 */
	private boolean bOutDirection=false;
	private int nTrafficType=1;
	private int nRank=1;
	
	public String getnID() {
		return nID;
	}
	public void setnID(String nID) {
		this.nID = nID;
	}
	public String getszAirportThreeCodeFk() {
		return szAirportThreeCodeFk;
	}
	public void setszAirportThreeCodeFk(String szAirportThreeCodeFk) {
		this.szAirportThreeCodeFk = szAirportThreeCodeFk;
	}
	public String getszLineName() {
		return szLineName;
	}
	public void setszLineName(String szLineName) {
		this.szLineName = szLineName;
	}
	public String getszStartPoint() {
		return szStartPoint;
	}
	public void setszStartPoint(String szStartPoint) {
		this.szStartPoint = szStartPoint;
	}
	public String getszEndPoint() {
		return szEndPoint;
	}
	public void setszEndPoint(String szEndPoint) {
		this.szEndPoint = szEndPoint;
	}
	public String getszMidwayPonit() {
		return szMidwayPonit;
	}
	public void setszMidwayPonit(String szMidwayPonit) {
		this.szMidwayPonit = szMidwayPonit;
	}
	public String getszInfo() {
		return szInfo;
	}
	public void setszInfo(String szInfo) {
		this.szInfo = szInfo;
	}
	public String getszIntervalTime() {
		return szIntervalTime;
	}
	public void setszIntervalTime(String szIntervalTime) {
		this.szIntervalTime = szIntervalTime;
	}
	public String getszTimeLength() {
		return szTimeLength;
	}
	public void setszTimeLength(String szTimeLength) {
		this.szTimeLength = szTimeLength;
	}
	public String getszTicketPrice() {
		return szTicketPrice;
	}
	public void setszTicketPrice(String szTicketPrice) {
		this.szTicketPrice = szTicketPrice;
	}
	public String getszFirstBusTime() {
		return szFirstBusTime;
	}
	public void setszFirstBusTime(String szFirstBusTime) {
		this.szFirstBusTime = szFirstBusTime;
	}
	public String getszLastBusTime() {
		return szLastBusTime;
	}
	public void setszLastBusTime(String szLastBusTime) {
		this.szLastBusTime = szLastBusTime;
	}
	public boolean isbOutDirection() {
		return bOutDirection;
	}
	public void setbOutDirection(String bOutDirection) {
		// Boolean.parseBoolean yields true only for "true" in any letter case; anything else,
		// including null or "1", gives false without throwing.
		this.bOutDirection = Boolean.parseBoolean(bOutDirection);
	}
	public int getnTrafficType() {
		return nTrafficType;
	}
	public void setnTrafficType(String nTrafficType) {
		// Integer.parseInt throws NumberFormatException for null, an empty string or text such as
		// " 2" with spaces; the field then keeps its previous value.
		this.nTrafficType = Integer.parseInt(nTrafficType);
	}
	public int getnRank() {
		return nRank;
	}
	public void setnRank(String nRank) {
		// Same parsing rule as setnTrafficType: "3" stores 3, while non-numeric text throws and
		// leaves the value unchanged.
		this.nRank = Integer.parseInt(nRank);
	}
}
