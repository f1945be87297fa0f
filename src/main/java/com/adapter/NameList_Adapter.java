/*
 * Backs a ListView with a list of strings, one text row per entry, each built from the
 * list_item_name_with_arrow layout.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnezo.poa.R;

import java.util.ArrayList;

/**
 * One name per row. The list is kept by reference, so callers change it and call
 * notifyDataSetChanged.
 */
public class NameList_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> names;

	public NameList_Adapter(Context context, ArrayList<String> list) {
		this.mInflater = LayoutInflater.from(context);
		this.names = list;
	}

	public int getCount() {
		return names.size();
	}

	public String getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so ids move when entries are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		// A new row is inflated only when the ListView offers no recycled view; its TextView is
		// kept as the view's tag, so a recycled row skips findViewById and only gets new text.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_name_with_arrow, null);
			name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(names.get(position));
		return convertView;
	}
}
