/*
 * Plain data holder for one airline's boarding-card and terminal details: ten String fields, each
 * with a getter and setter and no other logic. Setters store values unchanged, with no trimming or
 * null checks, and every field stays null until set.
 */
package com.xml.entity;

public class AboardCardTerminalInfo_Entity {
	/**
	 * Only the default constructor exists, so instances are filled field by field through the
	 * setters.
	 */
	private String terminalInfo;
	private String airlineName;
	private String airlineShortName;
	private String airlineCounter;
	private String distance;
	private String subwayInfo;
	private String hotlineURl;
	private String hotlineBrief;
	private String airlinePhoneNo;
	private String whenGetAboardCard;
	
	public String getWhenGetAboardCard() {
		return whenGetAboardCard;
	}
	public void setWhenGetAboardCard(String whenGetAboardCard) {
		this.whenGetAboardCard = whenGetAboardCard;
	}
	public String getTerminalInfo() {
		return terminalInfo;
	}
	/**
	 * Unlike the setters in AirlineEntity, values here keep any surrounding whitespace.
	 */
	public void setTerminalInfo(String terminalInfo) {
		this.terminalInfo = terminalInfo;
	}
	public String getAirlineName() {
		return airlineName;
	}
	public void setAirlineName(String airlineName) {
		this.airlineName = airlineName;
	}
	public String getAirlineShortName() {
		return airlineShortName;
	}
	public void setAirlineShortName(String airlineShortName) {
		this.airlineShortName = airlineShortName;
	}
	public String getAirlineCounter() {
		return airlineCounter;
	}
	public void setAirlineCounter(String airlineCounter) {
		this.airlineCounter = airlineCounter;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getSubwayInfo() {
		return subwayInfo;
	}
	public void setSubwayInfo(String subwayInfo) {
		this.subwayInfo = subwayInfo;
	}
	public String getHotlineURl() {
		return hotlineURl;
	}
	public void setHotlineURl(String hotlineURl) {
		this.hotlineURl = hotlineURl;
	}
	public String getHotlineBrief() {
		return hotlineBrief;
	}
	public void setHotlineBrief(String hotlineBrief) {
		this.hotlineBrief = hotlineBrief;
	}
	public String getAirlinePhoneNo() {
		return airlinePhoneNo;
	}
	public void setAirlinePhoneNo(String airlinePhoneNo) {
		this.airlinePhoneNo = airlinePhoneNo;
	}
	
	

}
