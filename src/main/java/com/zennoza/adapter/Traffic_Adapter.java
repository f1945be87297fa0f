/*
 * Turns a shared list of CityInfoEntity rows into single-line items that show the city name.
 * getView inflates list_item_traffic only when no recycled view is offered, caches the TextView
 * found under R.id.name in a ViewHolder tag, and sets the name on every call.
 */
package com.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.CityInfoEntity;

import java.util.ArrayList;

/**
 * Focused cities for road traffic: city name.
 * The list is kept by reference: FocusList changes it in place, then calls notifyDataSetChanged.
 */
public class Traffic_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<CityInfoEntity> listData;

	public Traffic_Adapter(Context context, ArrayList<CityInfoEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = list;
	}

	public int getCount() {
		return listData.size();
	}

	public CityInfoEntity getItem(int position) {
		return listData.get(position);
	}

	/**
	 * Ids are plain positions and carry no identity of the city.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_traffic, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CityInfoEntity entity = listData.get(position);
		holder.name.setText(entity.getName());
		return convertView;
	}

	/**
	 * One field per row view, looked up once at inflation instead of on every bind.
	 */
	private class ViewHolder {
		private TextView name;
	}
}
