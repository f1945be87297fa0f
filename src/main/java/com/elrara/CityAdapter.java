/*
 * Shows a list of Address_List_item rows by name only, one TextView per row from
 * list_item_citychoose; the caller's list is used as given, so changes to it need
 * notifyDataSetChanged.
 */
package com.elrara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnezo.poa.R;

import java.util.List;

/**
 * 省、市、区县列表适配器
 */
public class CityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Address_List_item> listData;

	public CityAdapter(Context context, List<Address_List_item> listData) {
		this.inflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	public int getCount() {
		return listData.size();
	}

	public Address_List_item getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		// Inflates and looks up the TextView once per new row and keeps it in the tag, so recycled
		// rows only get new text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_citychoose, null);
			name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		// Stored names end with a NUL byte; trim drops it for display.
		name.setText(listData.get(position).getName().trim());
		return convertView;
	}
}
