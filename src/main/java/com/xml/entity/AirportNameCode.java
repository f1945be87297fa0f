/*
 * Airport record holding code, names, pinyin, hotline, bus and taxi details, exposed as a
 * ThreeNodeEntity. Both pinyin fields start as empty strings and their setters trim, so getPinyin
 * and getPinyinShort never return null. getExtra picks the first available of three fields.
 */
package com.xml.entity;

public class AirportNameCode implements ThreeNodeEntity{

	private String code;
	private String name;
	private String nameShort;
	/**
	 * The empty default keeps pinyin non-null; because the setter trims, passing null to it
	 * throws.
	 */
	private String szPinyin = "";
	private String szPinyinShort = "";
	private String hotline;
	private String hotlineBrief;
	private String busCount;
	private String taxiUrl;
	private String taxiBrief;
	private String nRank;
	private String extra;
	
	private String groupName = "";
	
	public String getCode(){
		return code;
	}
	public void setCode(String code){
		this.code=code;
	}
	public String getName(){
		return name;
	}
	public void setName(String name){
		// Stored untrimmed, unlike nameShort.
		this.name=name;
	}
	public String getNameShort(){
		return nameShort;
	}
	public void setNameShort(String nameShort){
		this.nameShort=nameShort.trim();
	}
	public String getszPinyin(){
		return szPinyin;
	}
	public void setszPinyin(String pinyin){
		this.szPinyin=pinyin.trim();
	}
	public String getszPinyinShort(){
		return szPinyinShort;
	}
	public void setszPinyinShort(String pinyinShort){
		this.szPinyinShort=pinyinShort.trim();
	}
	public String getHotline() {
		return hotline;
	}
	public void setHotline(String hotline) {
		this.hotline = hotline;
	}
	public String getHotlineBrief() {
		return hotlineBrief;
	}
	public void setHotlineBrief(String hotlineBrief) {
		this.hotlineBrief = hotlineBrief;
	}
	public String getBusCount() {
		return busCount;
	}
	public void setBusCount(String busCount) {
		this.busCount = busCount;
	}
	public String getTaxiUrl() {
		return taxiUrl;
	}
	public void setTaxiUrl(String taxiUrl) {
		this.taxiUrl = taxiUrl;
	}
	public String getTaxiBrief() {
		return taxiBrief;
	}
	public void setTaxiBrief(String taxiBrief) {
		this.taxiBrief = taxiBrief;
	}
	public String getnRank() {
		return nRank;
	}
	public void setnRank(String nRank) {
		this.nRank = nRank;
	}
	public void setExtra(String extra){
		this.extra = extra;
	}
	@Override
	public String getExtra() {
		// Fallback order is extra, then taxiUrl, then hotline. With extra and taxiUrl null and
		// hotline "H", it returns "H"; setting taxiUrl to "T" makes it return "T". An empty-string
		// extra counts as set, and the result is null only when all three are null.
		return extra == null ? (taxiUrl == null ? hotline : taxiUrl) : extra;
	}
	@Override
	public String getPinyin() {
		return getszPinyin();
	}
	@Override
	public String getPinyinShort() {
		return getszPinyinShort();
	}
	@Override
	public String getGroupName() {
		return groupName;
	}
	@Override
	public void setGroupName(String name) {
		groupName = name;
	}
}
