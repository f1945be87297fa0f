/*
 * Serializable holder pairing a name with an image URL string. It fixes serialVersionUID at 1
 * instead of letting the runtime compute one.
 */
package com.xml.entity;

import java.io.Serializable;

public class InternetLocationEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mName;
	private String mImageURL;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmImageURL() {
		return mImageURL;
	}

	public void setmImageURL(String mImageURL) {
		this.mImageURL = mImageURL;
	}

}
