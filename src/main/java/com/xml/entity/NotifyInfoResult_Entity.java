/*
 * Plain holder for a notification result: flight number, route codes and airport names, status,
 * date, message and time, all kept as strings with no conversion or trimming. Unlike the
 * notification entity, it has no previous-status fields and does not implement Parcelable.
 */
package com.xml.entity;

/**
 * 通知结果实体类
 */
public class NotifyInfoResult_Entity {
	private String FlightNo;
	private String DepCode;
	private String DepAirport;
	private String DesCode;
	private String DesAirport;
	private String FlightStatus;//航班状态
	private String FlightDate;
	private String Message;//通知信息
	private String Time;
	
	public String getFlightNo() {
	
		return FlightNo;
	}
	public void setFlightNo(String flightNo) {
	
		FlightNo = flightNo;
	}
	public String getDepAirport() {
	
		return DepAirport;
	}
	public void setDepAirport(String depAirport) {
	
		DepAirport = depAirport;
	}
	public String getDesAirport() {
	
		return DesAirport;
	}
	public void setDesAirport(String desAirport) {
	
		DesAirport = desAirport;
	}
	public String getDepCode() {
	
		return DepCode;
	}
	public void setDepCode(String depCode) {
	
		DepCode = depCode;
	}
	public String getDesCode() {
	
		return DesCode;
	}
	public void setDesCode(String desCode) {
	
		DesCode = desCode;
	}
	public String getFlightStatus() {
	
		return FlightStatus;
	}
	public void setFlightStatus(String flightStatus) {
	
		FlightStatus = flightStatus;
	}
	
	public String getFlightDate() {
	
		return FlightDate;
	}
	public void setFlightDate(String flightDate) {
	
		FlightDate = flightDate;
	}
	public String getMessage() {
	
		return Message;
	}
	public void setMessage(String message) {
	
		Message = message;
	}
	public String getTime() {
	
		return Time;
	}
	public void setTime(String time) {
	
		Time = time;
	}
	/**
	 * Returns Object's default text (class name and hash code), not any field values, so it does
	 * not show the notification's content.
	 */
	@Override
	public String toString() {
	
		return super.toString();
	}
	
	
}
