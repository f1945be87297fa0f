/*
 * Flight status record made of airline and flight number, airport codes, names and cities, four
 * time strings, terminals, status and one shared date. Each time has a String getter that returns
 * the raw text and a Date getter that joins the shared date with that time. setDate turns dashes
 * into slashes before the text is stored. Counters for notifications and reads sit alongside the
 * flight fields.
 */
package com.xml.entity;

import java.io.Serializable;
import java.util.Date;

public class FlightEntity implements Serializable {

	/**
	 * Every string field starts empty rather than null, so getters return "" until a setter stores
	 * something else.
	 */
	private String airline = "";
	private String no = "";
	private String depcode = "";
	private String descode = "";
	private String dep = "";
	private String des = "";
	private String depCity = "";
	private String desCity = "";

	private String deptimeR = "";
	private String destimeR = "";
	private String deptime = "";
	private String destime = "";
	private String depTerminal = ""; // 出发航站楼
	private String desTerminal = ""; // 降落航站楼

	private String status = "";
	private String date = "";

	private String myFlightID = "";
	private String subID = "";

	private int notifyCount = 0;
	private int readCount = 0;

	public String getSubID() {
		return subID;
	}

	public void setSubID(String subID) {
		this.subID = subID;
	}

	public String getAirline() {
		return airline;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getDepcode() {
		return depcode;
	}

	public void setDepcode(String depcode) {
		this.depcode = depcode;
	}

	public String getDescode() {
		return descode;
	}

	public void setDescode(String descode) {
		this.descode = descode;
	}

	public String getDep() {
		return dep;
	}

	public void setDep(String dep) {
		this.dep = dep;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDepCity() {
		return depCity;
	}

	public void setDepCity(String depCity) {
		this.depCity = depCity;
	}

	public String getDesCity() {
		return desCity;
	}

	public void setDesCity(String desCity) {
		this.desCity = desCity;
	}

	/**
	 * Joins date and time with one space and passes the text to the deprecated Date(String)
	 * parser. With both fields still empty the text is a single space, which the parser rejects
	 * with IllegalArgumentException. The other three Date getters below work the same way.
	 */
	public Date getDeptimeR() {
		return new Date(date + " " + deptimeR);
	}
	public String getDeptimeRString() {
		return deptimeR;
	}

	public void setDeptimeR(String deptimeR) {
		this.deptimeR = deptimeR;
	}

	public Date getDestimeR() {
		return new Date(date + " " + destimeR);
	}
	public String getDestimeRString() {
		return destimeR;
	}

	public void setDestimeR(String destimeR) {
		this.destimeR = destimeR;
	}

	public Date getDeptime() {
		return new Date(date + " " + deptime);
	}
	public String getDeptimeString() {
		return deptime;
	}

	public void setDeptime(String deptime) {
		this.deptime = deptime;
	}

	public Date getDestime() {
		return new Date(date + " " + destime);
	}
	public String getDestimeString() {
		return destime;
	}

	public void setDestime(String destime) {
		this.destime = destime;
	}

	public String getDepTerminal() {
		return depTerminal;
	}

	public void setDepTerminal(String depTerminal) {
		this.depTerminal = depTerminal;
	}

	public String getDesTerminal() {
		return desTerminal;
	}

	public void setDesTerminal(String desTerminal) {
		this.desTerminal = desTerminal;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Turns every dash into a slash, so "yyyy-MM-dd" input is stored and returned as "yyyy/MM/dd".
	 * A null argument throws NullPointerException.
	 */
	public void setDate(String date) {
		this.date = date.replace("-", "/");
	}

	public String getMyFlightID() {
		return myFlightID;
	}

	public void setMyFlightID(String myFlightID) {
		this.myFlightID = myFlightID;
	}

	public int getNotifyCount() {
		return notifyCount;
	}

	/**
	 * Takes text, not an int. Unparsable or null input stores 0.
	 */
	public void setNotifyCount(String notifyCount) {
		try {
			this.notifyCount = Integer.parseInt(notifyCount);
		} catch (NumberFormatException e) {
			this.notifyCount = 0;
		}
	}

	public int getReadCount() {
		return readCount;
	}

	/**
	 * Takes an int directly, unlike setNotifyCount, so no parsing or fallback applies.
	 */
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

}
