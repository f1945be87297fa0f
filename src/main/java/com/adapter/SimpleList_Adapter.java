/*
 * Lists rows of an icon and a title from two parallel arrays. getCount follows titles, so icons
 * must be at least as long or getView fails at the first missing index. A ViewHolder kept in each
 * row's tag holds both views.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnezo.poa.R;

/**
 * Rows of one icon and one title; icons[i] goes with titles[i].
 */
public class SimpleList_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int[] icons;
	private String[] titles;

	public SimpleList_Adapter(Context context, int[] icons, String[] titles) {
		this.mInflater = LayoutInflater.from(context);
		this.icons = icons;
		this.titles = titles;
	}

	public int getCount() {
		return titles.length;
	}

	public String getItem(int position) {
		return titles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row needs inflating and the two findViewById calls; a recycled row gets
		// both views back from its tag and just has its icon and text replaced.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_simple, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(icons[position]);
		holder.title.setText(titles[position]);
		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView title;
	}
}
