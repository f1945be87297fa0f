/*
 * Fetches one city's weather JSON on a new thread, builds a WeatherEntity from it and posts the
 * result to the callback on the main looper.
 */
package com.util;

import android.os.Handler;
import android.os.Looper;

import com.xml.entity.WeatherEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步获取城市天气；回调在主线程执行，失败时entity为null。
 */
public class AsyncWeatherLoader {
	private static final String WEATHER_URL = "http://flightdata.example:8084/weather/";
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void loadWeather(final String cityCode, final WeatherCallback callback) {
		new Thread() {
			@Override
			public void run() {
				WeatherEntity entity = null;
				try {
					// The URL is the base plus the city code and ".json", e.g. "abc" gives
					// ".../weather/abc.json"; any network or parsing failure leaves entity null.
					entity = new WeatherEntity(getJson(WEATHER_URL + cityCode + ".json"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final WeatherEntity result = entity;
				// the img url is the first period's icon name, as FlightDynamic builds it
				final String imgUrl = entity == null ? null : "weather_icon_b" + entity.getWeatherImage_first_from();
				handler.post(new Runnable() {
					public void run() {
						callback.weatherloaded(result, imgUrl);
					}
				});
			}
		}.start();
	}

	private static String getJson(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The whole body is buffered and decoded as UTF-8; finally closes the connection even
			// on error.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public interface WeatherCallback {
		void weatherloaded(WeatherEntity entity, String imgUrl);
	}
}
