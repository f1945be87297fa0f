/*
 * Turns a shared list of AirportNameCode rows into list items showing the airport name and its
 * hotline brief. getView inflates list_item_hotline only when no recycled view is offered, and
 * caches both TextViews in a ViewHolder tag. It rewrites both texts on every call, so a reused row
 * never keeps another airport's text. Positions double as item ids.
 */
package com.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.AirportNameCode;

import java.util.ArrayList;

/**
 * Focused airports' hotlines: name and phone numbers.
 * The list is kept by reference: FocusList changes it in place, then calls notifyDataSetChanged.
 */
public class Hotline_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<AirportNameCode> listData;

	public Hotline_Adapter(Context context, ArrayList<AirportNameCode> list) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = list;
	}

	public int getCount() {
		return listData.size();
	}

	public AirportNameCode getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_hotline, null);
			holder.name = (TextView) convertView.findViewById(R.id.airport_name);
			holder.hotline = (TextView) convertView.findViewById(R.id.phonenum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position comes from the list view and stays below getCount only while every change
		// to the shared list is followed by notifyDataSetChanged.
		AirportNameCode entity = listData.get(position);
		holder.name.setText(entity.getName());
		holder.hotline.setText(entity.getHotlineBrief());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView hotline;
	}
}
