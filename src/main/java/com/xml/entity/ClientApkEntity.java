/*
 * Holds one release record for a client package: version code and name, description, download URL,
 * publish date and lowest version. Both integer fields are set from strings and parsed, and each
 * handles bad input its own way.
 */
package com.xml.entity;

import java.io.Serializable;

public class ClientApkEntity implements Serializable{

	private int nVersionCode;
	private String szVersionName;
	private String szDescription;
	private String szDownloadURL;
	private String szPublishDate;
	/**
	 * Starts at 1, so it reads 1 until a parsable value is set.
	 */
	private int nLowestVersion=1;
	public int getnVersionCode() {
		return nVersionCode;
	}
	/**
	 * Any parse failure, including null or text such as "1.2", resets the code to 1 and discards
	 * the old value.
	 */
	public void setnVersionCode(String szVersionCode) {
		try {
			nVersionCode = Integer.parseInt(szVersionCode);
		} catch (Exception e) {
			nVersionCode = 1;
		}
	}
	
	public String getszVersionName() {
		return szVersionName;
	}
	public void setszVersionName(String szVersionName) {
		this.szVersionName = szVersionName;
	}
	public String getszDescription() {
		return szDescription;
	}
	public void setszDescription(String szDescription) {
		this.szDescription = szDescription;
	}
	public String getszDownloadURL() {
		return szDownloadURL;
	}
	public void setszDownloadURL(String szDownloadURL) {
		this.szDownloadURL = szDownloadURL;
	}
	public String getszPublishDate() {
		return szPublishDate;
	}
	public void setszPublishDate(String szPublishDate) {
		this.szPublishDate = szPublishDate;
	}
	public int getnLowestVersion() {
		return nLowestVersion;
	}
	/**
	 * Unlike setnVersionCode, a failed parse keeps the current value, so a bad string after "5"
	 * still reads 5.
	 */
	public void setnLowestVersion(String nLowestVersion) {
		try {
			this.nLowestVersion = Integer.parseInt(nLowestVersion);
		} catch (NumberFormatException e) {
		}
	}
	
	
}
