/*
 * Shows a detail screen for one place's three-day weather, identified by the ThreeNodeEntity
 * passed in the launching intent. init binds the views and first looks for a cached WeatherEntity
 * in DataBase_Info_WeatherInfo under the place name. It asks AsyncWeatherLoader only when there is
 * no cached entry or its first-day temperature is empty. Either path ends in setWeather, which
 * writes the entity back to the database and then fills the texts and the day icons.
 */
package com.beldania;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.util.AsyncWeatherLoader;
import com.util.dal.DataBase_Info_WeatherInfo;
import com.xml.entity.ThreeNodeEntity;
import com.xml.entity.WeatherEntity;

/**
 * Each day has weather, wind and temperature texts plus an icon, and only the first day has a UV
 * field.
 */
public class WeatherDetailInfo extends Activity {
	private TextView title;
	private TextView city;
	private TextView first_day_weather;
	private TextView first_day_wind;
	private TextView first_day_temp;
	private ImageView first_day_img;
	private TextView second_day_weather;
	private TextView second_day_wind;
	private TextView second_day_temp;
	private ImageView second_day_img;
	private TextView third_day_weather;
	private TextView third_day_wind;
	private TextView third_day_temp;
	private ImageView third_day_img;
	private TextView first_day_uv;
	private SoapDataHandler_SingleRequest soapData_weather;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view by id in it.
		setContentView(R.layout.detail_weather_info);

		init();
	}

	private void init() {
		// The launching intent must carry a ThreeNodeEntity under "key_data_object"; without one
		// this is null and the getName call below throws.
		final ThreeNodeEntity entity = (ThreeNodeEntity) getIntent()
				.getSerializableExtra("key_data_object");
		title = (TextView) findViewById(R.id.title);
		city = (TextView) findViewById(R.id.city);
		first_day_uv = (TextView) findViewById(R.id.first_day_uv);
		first_day_weather = (TextView) findViewById(R.id.first_day_weather);
		first_day_wind = (TextView) findViewById(R.id.first_day_wind);
		first_day_temp = (TextView) findViewById(R.id.first_day_temp);
		first_day_img = (ImageView) findViewById(R.id.first_day_img);
		second_day_weather = (TextView) findViewById(R.id.second_day_weather);
		second_day_wind = (TextView) findViewById(R.id.second_day_wind);
		second_day_temp = (TextView) findViewById(R.id.second_day_temp);
		second_day_img = (ImageView) findViewById(R.id.second_day_img);
		third_day_weather = (TextView) findViewById(R.id.third_day_weather);
		third_day_wind = (TextView) findViewById(R.id.third_day_wind);
		third_day_temp = (TextView) findViewById(R.id.third_day_temp);
		third_day_img = (ImageView) findViewById(R.id.third_day_img);

		title.setText(entity.getName());
		// The title and the city line both show the place name.
		city.setText(entity.getName());
		
		// The cache is keyed by the place name, while a network load uses entity.getCode(), so
		// both must be set on the passed entity.
		DataBase_Info_WeatherInfo dbw = DataBase_Info_WeatherInfo.getInstance(this);
		WeatherEntity weatherEntity = dbw.getInfo(entity.getName());
		dbw.close();
		// An empty first-day temperature counts as no data, so a partial cached entry still leads
		// to a reload.
		if(weatherEntity == null || weatherEntity.getTemprature_first().equals("")) {
		AsyncWeatherLoader.loadWeather(entity.getCode(),
				new AsyncWeatherLoader.WeatherCallback() {

					@Override
					public void weatherloaded(WeatherEntity entity,
							String weatherImg) {
						// A null result leaves the screen with its layout defaults.
						if (entity != null) {
							setWeather(entity);
						}
					}
				});
		}else {
			setWeather(weatherEntity);
		}
	}

	/**
	 * Saves the entity before showing it, so data that came from the cache is written again
	 * unchanged.
	 */
	private void setWeather(final WeatherEntity entity) {
		DataBase_Info_WeatherInfo dbw = DataBase_Info_WeatherInfo
				.getInstance(this);
		dbw.updateWeatherInfo(entity);
		dbw.close();

		first_day_uv.setText(entity.getUltravioletRays());
		first_day_weather.setText(entity.getWeatherState_first());
		first_day_wind.setText(entity.getWind_first());
		first_day_temp.setText(entity.getTemprature_first());
		second_day_weather.setText(entity.getWeatherState_second());
		second_day_wind.setText(entity.getWind_second());
		second_day_temp.setText(entity.getTemprature_second());
		third_day_weather.setText(entity.getWeatherState_third());
		third_day_wind.setText(entity.getWind_third());
		third_day_temp.setText(entity.getTemprature_third());

		// 天气图片
		String imageIndentify = getApplicationContext().getPackageName()
				+ ":drawable/weather_icon_a" + entity.getWeatherImage_first_from();
		// getIdentifier returns 0 when no drawable has that name, so only a positive id is applied
		// and an unknown value leaves the icon as it is.
		int first_indentify = getResources().getIdentifier(imageIndentify,
				null, null);
		if (first_indentify > 0) {
			first_day_img.setImageDrawable(getResources().getDrawable(
					first_indentify));
		}

		// The second and third days use the "weather_icon_b" prefix, not the first day's
		// "weather_icon_a".
		int second_indentify = getResources()
				.getIdentifier(
						getPackageName() + ":drawable/weather_icon_b"
								+ entity.getWeatherImage_second_from(), null,
						null);
		if (second_indentify > 0) {
			second_day_img.setImageDrawable(getResources().getDrawable(
					second_indentify));
		}

		int third_indentify = getResources()
				.getIdentifier(
						getPackageName() + ":drawable/weather_icon_b"
								+ entity.getWeatherImage_third_from(), null,
						null);
		if (third_indentify > 0) {
			// setImageResource with the same id gives the same result as the getDrawable path
			// above.
			third_day_img.setImageResource(third_indentify);
		}
	}

}
