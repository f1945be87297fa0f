/*
 * Holds one contact's name and phone number as a serializable pair of strings; both stay null
 * until their setters are called.
 */
package com.util.dal;

import java.io.Serializable;

/**
 * 联系人：姓名和手机号。
 */
public class PhoneEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String userPhone;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
