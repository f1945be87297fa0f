package com.cyleza.passenger;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilDateSerializer implements JsonSerializer<Date>,
JsonDeserializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,
			JsonSerializationContext context) {
		// A fresh formatter per call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		return new JsonPrimitive(sdf.format(src));

	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		Date date;
		String content = json.getAsJsonPrimitive().toString()
				.replace("\"", "");
		Pattern pattern = Pattern.compile("^\\d.*\\D.*\\d$");
		Matcher matcher = pattern.matcher(content);
		// Text that starts and ends with a digit and holds a non-digit is a date string, and dashes
		// become slashes for Date(String).
		if (matcher.find()) {
			String stringdate = content.replace("-", "/");
			date = new Date(stringdate);
		} else {
			// Otherwise the first signed number is read as epoch milliseconds, so "/Date(1234)/" gives 1234.
			Matcher millis = Pattern.compile("-?\\d+").matcher(content);
			String stringdate = millis.find() ? millis.group() : "";
			date = new Date(Long.parseLong(stringdate));
		}
		return date;
	}
}
