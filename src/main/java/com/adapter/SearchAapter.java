/*
 * Shows entity short names in a list and narrows them as the user types. Both lists start as the
 * same reference; getFilter builds one SearchFilter lazily, whose performFiltering scans allData
 * on a worker thread and whose publishResults swaps showData on the UI thread and refreshes the
 * list. getCount, getItem and getView always read showData, so positions refer to the filtered
 * list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;

/**
 * Search list: shows the short names of the entities that match the typed text by name, pinyin
 * or pinyin initials. Before any filtering it shows the whole list.
 */
public class SearchAapter extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private ArrayList<ThreeNodeEntity> allData;
	private ArrayList<ThreeNodeEntity> showData;
	private Filter filter;

	public SearchAapter(Context context, ArrayList<ThreeNodeEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.allData = list;
		this.showData = list;
	}

	public int getCount() {
		return showData.size();
	}

	public ThreeNodeEntity getItem(int position) {
		return showData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_name_without_arrow, null);
			name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(showData.get(position).getNameShort());
		return convertView;
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}
		return filter;
	}

	private class SearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint becomes the empty key, which every non-null field contains and
			// starts with, so clearing the text restores every entity with at least one non-null
			// field. Case is ignored: key "BJ " trims and lowers to "bj", which matches a
			// pinyinShort of "BJ".
			String key = constraint == null ? "" : constraint.toString().trim().toLowerCase();
			ArrayList<ThreeNodeEntity> result = new ArrayList<ThreeNodeEntity>();
			for (ThreeNodeEntity e : allData) {
				// 名字包含，或拼音、拼音首字母以输入开头
				if (match(e.getName(), key, false) || match(e.getPinyin(), key, true)
						|| match(e.getPinyinShort(), key, true)) {
					result.add(e);
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the reference rather than editing it, so filtering never changes allData.
			showData = (ArrayList<ThreeNodeEntity>) results.values;
			notifyDataSetChanged();
		}

		private boolean match(String text, String key, boolean fromStart) {
			// A missing name or pinyin simply does not match.
			if (text == null) {
				return false;
			}
			text = text.toLowerCase();
			return fromStart ? text.startsWith(key) : text.contains(key);
		}
	}
}
