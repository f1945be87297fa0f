/*
 * Holds one country behind the ThreeNodeEntity interface, so it can be shown and matched by name,
 * pinyin or pinyin initials wherever that interface is used.
 */
package com.cyleza.passenger;

import com.xml.entity.ThreeNodeEntity;

/**
 * 国家：名称、国家代码和拼音。
 */
public class CountryEntity implements ThreeNodeEntity {
	private String name;
	private int countryCode;
	private String pinyin;
	private String pinyinShort;
	/**
	 * Starts empty rather than null, so a group read before setGroupName gets "".
	 */
	private String groupName = "";

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	// no short name is stored; the name stands for it
	@Override
	public String getNameShort() {
		return name;
	}

	@Override
	public String getCode() {
		// The numeric code as decimal text, e.g. 86 gives "86".
		return String.valueOf(countryCode);
	}

	@Override
	public String getExtra() {
		// Countries carry no extra value.
		return null;
	}

	@Override
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public String getPinyinShort() {
		return pinyinShort;
	}

	public void setPinyinShort(String pinyinShort) {
		this.pinyinShort = pinyinShort;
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
