/*
 * Turns a shared list of any ThreeNodeEntity subtype into one-line rows that show getName. The
 * wildcard lets one adapter accept lists of different entity classes, reading them only.
 * list_item_focus_bus is inflated only when nothing is recycled; the single TextView is cached in
 * a ViewHolder tag and rewritten on each call.
 */
package com.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;

/**
 * Focused airports for airport buses: airport name.
 * The list is kept by reference: FocusList changes it in place, then calls notifyDataSetChanged.
 */
public class Bus_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<? extends ThreeNodeEntity> listData;

	public Bus_Adapter(Context context, ArrayList<? extends ThreeNodeEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = list;
	}

	public int getCount() {
		return listData.size();
	}

	/**
	 * Returns the element as the interface type, since the wildcard list gives nothing more
	 * specific.
	 */
	public ThreeNodeEntity getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_focus_bus, null);
			holder.name = (TextView) convertView.findViewById(R.id.airport_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ThreeNodeEntity entity = listData.get(position);
		holder.name.setText(entity.getName());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
	}
}
