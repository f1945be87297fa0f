/*
 * Backs a ListView of per-city weather rows and refreshes stale rows as they are drawn. Each city
 * id has a flag in weatherInfo_Map, so a row runs at most one staleness check until the data set
 * changes. A stale row starts an asynchronous load whose result replaces the matching list entry,
 * stamps the current time, resets every flag through notifyDataSetChanged and is written to the
 * database.
 */
package com.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.util.AsyncWeatherLoader;
import com.util.dal.DataBase_Info_WeatherInfo;
import com.xml.entity.WeatherEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class Weather_Adapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<WeatherEntity> weatherEntities;
	private ConcurrentHashMap<String, Boolean> weatherInfo_Map;//判断一个city是不是已经被更新过
	private ListView mListView;
	/**
	 * Refreshed before each staleness check, so checks compare against the time a row is drawn.
	 */
	Date current = new Date();
	/**
	 * Staleness limit in seconds, compared against a millisecond difference divided by 1000: 43200
	 * s is 12 hours.
	 */
	long time_expire = 43200;

	public Weather_Adapter(Context context ,ArrayList<WeatherEntity> list,ListView listview) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.weatherEntities = list;
		this.mListView = listview;
		// Every city starts unchecked, so the first draw of each row runs the staleness check.
		weatherInfo_Map = new ConcurrentHashMap<String, Boolean>(list.size());
		for (WeatherEntity item : list) {
			weatherInfo_Map.put(item.getCity_id(), false);
		}
	}

	public int getCount() {
		return weatherEntities.size();
	}

	public WeatherEntity getItem(int position) {
		return weatherEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	//重置所有城市的更新标记
	@Override
	public void notifyDataSetChanged() {
		// Refilling the flags lets rows be checked again after any change, including the
		// replacement made by updateListViewUI; a row just refreshed carries a new update time and
		// is therefore not reloaded.
		weatherInfo_Map.clear();
		for (WeatherEntity item : weatherEntities) {
			weatherInfo_Map.put(item.getCity_id(), false);
		}
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_weather, null);
			holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
			holder.cityTemp = (TextView) convertView.findViewById(R.id.city_temp);
			holder.cityWind = (TextView) convertView.findViewById(R.id.city_wind);
			holder.weatherImg = (ImageView) convertView.findViewById(R.id.city_weather);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final WeatherEntity weather = weatherEntities.get(position);
		holder.cityName.setText(weather.getCity());
		if (weather.getTemprature_first() != null) {
			holder.cityTemp.setText(weather.getTemprature_first());
			holder.cityWind.setText(weather.getWind_first());
			// The icon resource name is built from the package and the entity's image value;
			// getIdentifier returns 0 when no such drawable exists, and the icon is then left
			// unchanged.
			int weatherImgID = mContext.getResources().getIdentifier(mContext.getPackageName()+ ":drawable/weather_icon_b" + weather.getWeatherImage_first_from(), null, null);
			if (weatherImgID > 0)
				holder.weatherImg.setImageDrawable(mContext.getResources().getDrawable(weatherImgID));
		}

		//利用synchronize保证更新天气的总是先进来的那个.....
		synchronized (weatherInfo_Map) {
			// Reading and setting the flag under one lock means only the first draw of a city
			// after a reset runs the check.
			if (!weatherInfo_Map.get(weather.getCity_id())) {
				weatherInfo_Map.put(weather.getCity_id(), true); //表示这个城市的天气已经被更新过..
				Date lastTime = weather.getWeather_update_time();
				if (lastTime == null) {
					getWeather(weather);
				} else {
					current = new Date();
					// Math.abs keeps the age positive even if the stored time lies in the future.
					long time_between = Math.abs(current.getTime() - lastTime.getTime()) / 1000;
								
					//更新条件有两个，一个是相差12小时以上，另一个是上次更新并不属于今天的。
					if (time_between > time_expire || lastTime.getDate() != current.getDate()) {
						getWeather(weather);
					}
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView cityName;
		private TextView cityTemp;
		private TextView cityWind;
		private ImageView weatherImg;
	}

	private void getWeather(WeatherEntity weather) {
		AsyncWeatherLoader.loadWeather(weather.getCode(), new AsyncWeatherLoader.WeatherCallback() {
					public void weatherloaded(WeatherEntity weatherEntity,String weatherImgUrl) {
												
						// A failed load with a null entity changes neither the list nor the
						// database.
						if (weatherEntity != null) {
							updateListViewUI(weatherEntity);
							
							DataBase_Info_WeatherInfo dbw = DataBase_Info_WeatherInfo.getInstance(mContext);
							dbw.updateWeatherInfo(weatherEntity);
							dbw.close();
						}
					}
				});
	}
	
	private synchronized void updateListViewUI(WeatherEntity we) {
		for (int i = 0; i < weatherEntities.size(); i++) {
			WeatherEntity currentWEntit = weatherEntities.get(i);
			// Rows are matched by comparing the stored entity's name with the loaded entity's
			// city; only the first match is replaced, and with no match the list stays as is.
			if (currentWEntit.getName().equals(we.getCity())) {
				weatherEntities.remove(i);
				we.setWeather_update_time(new Date());//设置了现在的时间
				weatherEntities.add(i, we);
				notifyDataSetChanged();
				break;
			}
		}
	}
}
