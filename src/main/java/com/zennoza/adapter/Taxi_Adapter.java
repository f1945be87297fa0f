/*
 * Turns a shared list of AirportNameCode rows into list items that show the airport name above its
 * taxi brief. list_item_taxi is inflated only when no view is offered for reuse. Both TextViews
 * are cached in the view's tag, and each call rewrites them from the current entity.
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
 * Focused airports for taxi information: name and brief.
 * The list is kept by reference: FocusList changes it in place, then calls notifyDataSetChanged.
 */
public class Taxi_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<AirportNameCode> listData;

	public Taxi_Adapter(Context context, ArrayList<AirportNameCode> list) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = list;
	}

	public int getCount() {
		return listData.size();
	}

	public AirportNameCode getItem(int position) {
		return listData.get(position);
	}

	/**
	 * Positions serve as ids, so an id does not follow its entry once rows are added to or removed
	 * from the shared list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_taxi, null);
			holder.name = (TextView) convertView.findViewById(R.id.airport_name);
			holder.brief = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AirportNameCode entity = listData.get(position);
		holder.name.setText(entity.getName());
		holder.brief.setText(entity.getTaxiBrief());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView brief;
	}
}
