/*
 * Holds a city's weather for three periods (temperature, weather state, a from/to image pair and
 * wind for each) plus a UV value, all as strings. It is filled either through setters or by
 * parsing a JSON text whose "weatherinfo" object supplies each field. Through ThreeNodeEntity it
 * reports the city as its name and short name and the city id as its code. String fields start as
 * "" so getters return non-null until a setter stores null, while the update time stays null until
 * set.
 */
package com.xml.entity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherEntity implements ThreeNodeEntity {
	/**
	 * Every string field defaults to "", so a WeatherEntity built with the empty constructor can
	 * be read without null checks.
	 */
	private String city = "";
	private String city_en = "";
	private String city_id = "";
	private String temprature_first = "";
	private String temprature_second = "";
	private String temprature_third = "";
	private String weatherState_first = "";
	private String weatherState_second = "";
	private String weatherState_third = "";
	private String weatherImage_first_from = "";
	private String weatherImage_first_to = "";
	private String weatherImage_second_from = "";
	private String weatherImage_second_to = "";
	private String weatherImage_third_from = "";
	private String weatherImage_third_to = "";
	private String wind_first = "";
	private String wind_second = "";
	private String wind_third = "";
	private String ultravioletRays = "";
	/**
	 * Has no default and is not filled by the JSON constructor, so it is null until
	 * setWeather_update_time is called.
	 */
	private Date weather_update_time;
	private String pinyin = "";
	private String pinyinShort = "";
	private String position = "";
	private String groupName = "";

	public WeatherEntity() {

	}

	/**
	 * Expects a JSON object with a nested "weatherinfo" object; a parse failure, a missing
	 * "weatherinfo", or any missing key below throws JSONException, so no partly filled object is
	 * returned to the caller. Pinyin, position, group name and update time keep their defaults.
	 */
	public WeatherEntity(String json) throws JSONException {
		JSONObject jb = new JSONObject(json);
		JSONObject object = jb.getJSONObject("weatherinfo");
		this.city = object.getString("city");
		this.city_en = object.getString("city_en");
		this.city_id = object.getString("cityid");
		this.temprature_first = object.getString("temp1");
		this.temprature_second = object.getString("temp2");
		this.temprature_third = object.getString("temp3");
		this.weatherState_first = object.getString("weather1");
		this.weatherState_second = object.getString("weather2");
		this.weatherState_third = object.getString("weather3");
		// The six image keys fill three from/to pairs in sequence: img1/img2 for the first period,
		// img3/img4 for the second, img5/img6 for the third.
		this.weatherImage_first_from = object.getString("img1");
		this.weatherImage_first_to = object.getString("img2");
		this.weatherImage_second_from = object.getString("img3");
		this.weatherImage_second_to = object.getString("img4");
		this.weatherImage_third_from = object.getString("img5");
		this.weatherImage_third_to = object.getString("img6");
		this.wind_first = object.getString("wind1");
		this.wind_second = object.getString("wind2");
		this.wind_third = object.getString("wind3");
		// The UV value comes from the key "index_uv" rather than a name matching the field.
		this.ultravioletRays = object.getString("index_uv");
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity_en() {
		return city_en;
	}

	public void setCity_en(String city_en) {
		this.city_en = city_en;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getTemprature_first() {
		return temprature_first;
	}

	public void setTemprature_first(String temprature_first) {
		this.temprature_first = temprature_first;
	}

	public String getTemprature_second() {
		return temprature_second;
	}

	public void setTemprature_second(String temprature_second) {
		this.temprature_second = temprature_second;
	}

	public String getTemprature_third() {
		return temprature_third;
	}

	public void setTemprature_third(String temprature_third) {
		this.temprature_third = temprature_third;
	}

	public String getWeatherState_first() {
		return weatherState_first;
	}

	public void setWeatherState_first(String weatherState_first) {
		this.weatherState_first = weatherState_first;
	}

	public String getWeatherState_second() {
		return weatherState_second;
	}

	public void setWeatherState_second(String weatherState_second) {
		this.weatherState_second = weatherState_second;
	}

	public String getWeatherState_third() {
		return weatherState_third;
	}

	public void setWeatherState_third(String weatherState_third) {
		this.weatherState_third = weatherState_third;
	}

	public String getWeatherImage_first_from() {
		return weatherImage_first_from;
	}

	public void setWeatherImage_first_from(String weatherImage_first_from) {
		this.weatherImage_first_from = weatherImage_first_from;
	}

	public String getWeatherImage_first_to() {
		return weatherImage_first_to;
	}

	public void setWeatherImage_first_to(String weatherImage_first_to) {
		this.weatherImage_first_to = weatherImage_first_to;
	}

	public String getWeatherImage_second_from() {
		return weatherImage_second_from;
	}

	public void setWeatherImage_second_from(String weatherImage_second_from) {
		this.weatherImage_second_from = weatherImage_second_from;
	}

	public String getWeatherImage_second_to() {
		return weatherImage_second_to;
	}

	public void setWeatherImage_second_to(String weatherImage_second_to) {
		this.weatherImage_second_to = weatherImage_second_to;
	}

	public String getWeatherImage_third_from() {
		return weatherImage_third_from;
	}

	public void setWeatherImage_third_from(String weatherImage_third_from) {
		this.weatherImage_third_from = weatherImage_third_from;
	}

	public String getWeatherImage_third_to() {
		return weatherImage_third_to;
	}

	public void setWeatherImage_third_to(String weatherImage_third_to) {
		this.weatherImage_third_to = weatherImage_third_to;
	}

	public String getWind_first() {
		return wind_first;
	}

	public void setWind_first(String wind_first) {
		this.wind_first = wind_first;
	}

	public String getWind_second() {
		return wind_second;
	}

	public void setWind_second(String wind_second) {
		this.wind_second = wind_second;
	}

	public String getWind_third() {
		return wind_third;
	}

	public void setWind_third(String wind_third) {
		this.wind_third = wind_third;
	}

	public String getUltravioletRays() {
		return ultravioletRays;
	}

	public void setUltravioletRays(String ultravioletRays) {
		this.ultravioletRays = ultravioletRays;
	}

	public Date getWeather_update_time() {
		return weather_update_time;
	}

	public void setWeather_update_time(Date weather_update_time) {
		this.weather_update_time = weather_update_time;
	}

	@Override
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		// Trims surrounding whitespace, so "  abc " is stored as "abc"; a null argument throws
		// NullPointerException because trim is called on it.
		this.pinyin = pinyin.trim();
	}

	@Override
	public String getPinyinShort() {
		return pinyinShort;
	}

	public void setPinyinShort(String pinyinShort) {
		// Trimmed the same way as setPinyin, with the same failure on null.
		this.pinyinShort = pinyinShort.trim();
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	@Override
	public String getName() {
		return city;
	}

	@Override
	public String getCode() {
		return city_id;
	}

	@Override
	public String getExtra() {
		return null;
	}

	@Override
	public String getNameShort() {
		return city;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	@Override
	public void setGroupName(String s) {
		this.groupName = s;
	}

}
