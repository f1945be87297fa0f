/*
 * Holds one entry of the feedback conversation for the message list: the date and time as separate
 * display strings, the body text, which side sent it, whether sending succeeded, and the server
 * question ID.
 */
package com.calnezo.settings;

public class FeedBackMessage {
	private String msg_date;
	private String msg_time;
	private String msg_body;
	/**
	 * True selects the left-hand row layout in the message adapter, and false selects the
	 * right-hand one.
	 */
	private boolean isfromServer;
    
	private boolean isSendSuccess;
	/**
	 * Passed to the delete request when the row's delete icon is tapped.
	 */
	private String questionID;

	public String getMsg_date() {
		return msg_date;
	}
	public void setMsg_date(String msg_date) {
		this.msg_date = msg_date;
	}
	public String getMsg_time() {
		return msg_time;
	}
	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}
	public String getMsg_body() {
		return msg_body;
	}
	public void setMsg_body(String msg_body) {
		this.msg_body = msg_body;
	}
	public boolean isIsfromServer() {
		return isfromServer;
	}
	public void setIsfromServer(boolean isfromServer) {
		this.isfromServer = isfromServer;
	}
	
	public boolean isSendSuccess() {
		return isSendSuccess;
	}
	public void setSendSuccess(boolean isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}
	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	
	
}
