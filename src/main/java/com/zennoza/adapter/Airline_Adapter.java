/*
 * Turns a shared list of AirlineEntity rows into list items showing each airline's name and phone
 * text. getView inflates list_item_airline only when no recycled view is offered. It caches the
 * two TextViews in a ViewHolder stored as the view's tag, and refills them from the entity at that
 * position on every call. Item ids are just positions, so an id changes whenever rows shift.
 */
package com.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.AirlineEntity;

import java.util.ArrayList;

/**
 * Focused airlines: name and phone numbers.
 * The list is kept by reference: FocusList changes it in place, then calls notifyDataSetChanged.
 */
public class Airline_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<AirlineEntity> listData;

	public Airline_Adapter(Context context, ArrayList<AirlineEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = list;
	}

	public int getCount() {
		return listData.size();
	}

	public AirlineEntity getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its ViewHolder tag, so each row view runs findViewById
		// only once, when it is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_airline, null);
			holder.name = (TextView) convertView.findViewById(R.id.company_name);
			holder.phone = (TextView) convertView.findViewById(R.id.phonenum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AirlineEntity entity = listData.get(position);
		holder.name.setText(entity.getName());
		holder.phone.setText(entity.getAirlinePhoneNo());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView phone;
	}
}
