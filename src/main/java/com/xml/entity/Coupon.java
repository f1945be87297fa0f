/*
 * Holds one airport coupon and presents it through ThreeNodeEntity, so list code can show, group
 * and search coupons by their airport. The interface getters map onto the airport fields: getName
 * and getNameShort both return NameShort, getCode returns AirportCode, getExtra returns Title, and
 * the pinyin getters return the stored pinyin strings. groupName starts as an empty string rather
 * than null and changes only through setGroupName.
 */
package com.xml.entity;

/**
 * 机场优惠券。ID、Title、Description、ImageURL、AirportCode由节点同名的setter填充。
 */
public class Coupon implements ThreeNodeEntity {
	private String NameShort;
	private String szPinyin;
	private String szPinyinShort;
	private String AirportCode;
	private String ID;
	private String Title;
	private String Description;
	private String ImageURL;
	/**
	 * Empty rather than null, so grouping code reading it before setGroupName gets "" and never
	 * null.
	 */
	private String groupName = "";

	public void setNameShort(String nameShort) {
		NameShort = nameShort;
	}

	public String getszPinyin() {
		return szPinyin;
	}

	public void setszPinyin(String szPinyin) {
		this.szPinyin = szPinyin;
	}

	public String getszPinyinShort() {
		return szPinyinShort;
	}

	public void setszPinyinShort(String szPinyinShort) {
		this.szPinyinShort = szPinyinShort;
	}

	public String getAirportCode() {
		return AirportCode;
	}

	public void setAirportCode(String airportCode) {
		AirportCode = airportCode;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	// the airport's names stand for the coupon in lists
	@Override
	public String getName() {
		return NameShort;
	}

	@Override
	public String getNameShort() {
		return NameShort;
	}

	@Override
	public String getCode() {
		return AirportCode;
	}

	@Override
	public String getExtra() {
		// Title doubles as the secondary text that ThreeNodeEntity consumers read through
		// getExtra.
		return Title;
	}

	@Override
	public String getPinyinShort() {
		return szPinyinShort;
	}

	@Override
	public String getPinyin() {
		return szPinyin;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	@Override
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
