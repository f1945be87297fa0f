/*
 * Carries one flight-status notification (flight, route, airports, status, message, times, and the
 * previous status with its planned and actual times) so it can be passed between Android
 * components as a Parcelable. writeToParcel copies every field into a string map under fixed keys
 * and writes that map. The CREATOR reads the map back and pulls each field out by the same key, so
 * the two key lists must change together. Fields that were unset before writing come back as null.
 */
package com.xml.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 功能：通知类，用于存放典型通知数据：航线 状态 提供者 详细信息 提醒时间
 */
public class NotificationEntity implements Parcelable {
	// 航班号
	private String flightNo;
	// 航线
	private String depCode;
	private String desCode;
	//机场名字
	private String depAirport;
	private String desAirport;
	// 航班信息：正常、取消、延误
	private String flightStatus;
	// 提醒实例中主要信息描述
	private String message;
	// 创建时间
	private String time;
	//飞行日期
	private String flightDate;
	
	private String preFlightStatus;
	private String preDepS;//plan departure time
	private String preDepA;//actual departure time
	private String preArrS;//plan arrive time
	private String preArrA;//actual arrive time
	/**
	 * Scratch map shared by writeToParcel and createFromParcel; each write overwrites the same
	 * keys, and an instance built from a parcel keeps the map it was read from.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	public String getFlightNo() {
		return flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public String getDepCode() {
		return depCode;
	}

	/**
	 * Trimmed on set, so a null code throws NullPointerException; values restored from a parcel
	 * are assigned directly and skip this step.
	 */
	public void setDepCode(String depCode) {
		this.depCode = depCode.trim();
	}

	public String getDesCode() {
		return desCode;
	}

	public void setDesCode(String desCode) {
		this.desCode = desCode.trim();
	}
	/**
	 * A newline is always appended, so a null message yields the text "null" followed by a
	 * newline; writeToParcel stores the raw field without it.
	 */
	public String getMessage() {
		return message+"\n";
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFlightStatus() {
		return flightStatus;
	}

	public void setFlightStatus(String flightStatus) {
		this.flightStatus = flightStatus;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDepAirport() {
		return depAirport;
	}

	public void setDepAirport(String depAirport) {
		this.depAirport = depAirport;
	}

	public String getDesAirport() {
		return desAirport;
	}

	public void setDesAirport(String desAirport) {
		this.desAirport = desAirport;
	}
	public String getFlightDate() {
		return flightDate;
	}

	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
	}
	
	public String getPreFlightStatus() {
		return preFlightStatus;
	}

	public void setPreFlightStatus(String preFlightStatus) {
		this.preFlightStatus = preFlightStatus;
	}

	public String getPreDepS() {
		return preDepS;
	}

	public void setPreDepS(String preDepS) {
		this.preDepS = preDepS;
	}

	public String getPreDepA() {
		return preDepA;
	}

	public void setPreDepA(String preDepA) {
		this.preDepA = preDepA;
	}

	public String getPreArrS() {
		return preArrS;
	}

	public void setPreArrS(String preArrS) {
		this.preArrS = preArrS;
	}

	public String getPreArrA() {
		return preArrA;
	}

	public void setPreArrA(String preArrA) {
		this.preArrA = preArrA;
	}
	
	
	  @Override public int describeContents() { return 0; }

	  /**
	   * Every key written here must be read back under the same name in createFromParcel, e.g.
	   * preDepS travels as "preDepSchedule"; renaming a key on one side only makes that field come
	   * back null.
	   */
	  @Override public void writeToParcel(Parcel dest, int flags) {
	    map.put("no", flightNo);
	    map.put("depcode", depCode);
	    map.put("descode", desCode);
	    map.put("status", flightStatus);
	    map.put("message", message);
	    map.put("time", time);
	    map.put("depAirport", depAirport);
	    map.put("desAirport", desAirport);
	    map.put("flightDate", flightDate);
	    map.put("preFlightStatus", preFlightStatus);
	    map.put("preDepSchedule", preDepS);
	    map.put("preDepActual", preDepA);
	    map.put("preArrSchedule", preArrS);
	    map.put("preArrActual", preArrA);

	    dest.writeMap(map);
	  }

	  public static final Parcelable.Creator<NotificationEntity> CREATOR = new
	          Parcelable.Creator<NotificationEntity>() {
	            @Override public NotificationEntity createFromParcel(Parcel source) {
	              NotificationEntity ne = new NotificationEntity();
	              // The map read here replaces the new instance's empty map, and each field below
	              // is looked up by the key writeToParcel used for it; a missing key leaves that
	              // field null.
	              ne.map = source.readHashMap(HashMap.class.getClassLoader());

	              ne.flightNo = ne.map.get("no");
	              ne.depCode = ne.map.get("depcode");
	              ne.desCode = ne.map.get("descode");
	              ne.flightStatus = ne.map.get("status");
	              ne.message = ne.map.get("message");
	              ne.time = ne.map.get("time");
	              ne.depAirport = ne.map.get("depAirport");
	              ne.desAirport = ne.map.get("desAirport");
	              ne.flightDate = ne.map.get("flightDate");
	              ne.preFlightStatus = ne.map.get("preFlightStatus");
	              ne.preDepS = ne.map.get("preDepSchedule");
	              ne.preDepA = ne.map.get("preDepActual");
	              ne.preArrS = ne.map.get("preArrSchedule");
	              ne.preArrA = ne.map.get("preArrActual");
	              
	              return ne;
	            }
	            @Override public NotificationEntity[] newArray(int size) { return null; }
	          };
	}
