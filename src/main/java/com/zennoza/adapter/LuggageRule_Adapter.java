/*
 * Turns a shared list of LuggageRuleEntity rows into three-field list items: airline name,
 * carry-on allowance and checked allowance. getView inflates list_item_luggage_rule only when no
 * view is recycled, and caches the three TextViews in a ViewHolder tag. It refills every field on
 * each call. Item ids equal positions.
 */
package com.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.LuggageRuleEntity;

import java.util.ArrayList;

/**
 * Focused airlines' luggage rules: name, carry-on and checked allowance.
 * The list is kept by reference: FocusList changes it in place, then calls notifyDataSetChanged.
 */
public class LuggageRule_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<LuggageRuleEntity> listData;

	public LuggageRule_Adapter(Context context, ArrayList<LuggageRuleEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = list;
	}

	public int getCount() {
		return listData.size();
	}

	public LuggageRuleEntity getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * All three fields are set on every call; leaving one out would show text left over from the
	 * row this view displayed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_luggage_rule, null);
			holder.name = (TextView) convertView.findViewById(R.id.company_name);
			holder.portable = (TextView) convertView.findViewById(R.id.tv_luggage_portable);
			holder.check = (TextView) convertView.findViewById(R.id.tv_luggage_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LuggageRuleEntity entity = listData.get(position);
		holder.name.setText(entity.getName());
		holder.portable.setText(entity.getLuggagePortable());
		holder.check.setText(entity.getLuggageCheck());
		return convertView;
	}

	/**
	 * Stored as the row view's tag from inflation onward, so getView's cast depends on no other
	 * code replacing that tag.
	 */
	private class ViewHolder {
		private TextView name;
		private TextView portable;
		private TextView check;
	}
}
