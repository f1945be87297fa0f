/*
 * Sizes a ListView to the full height of all its rows. Each row comes from getView with no
 * recycled view and is measured unbounded; dividers add (count - 1) times their height, e.g. three
 * 50 px rows with 2 px dividers give 154. The ListView must already have layout params.
 */
package com.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListView_Help {

	/**
	 * 根据adapter中的每一行重新计算ListView的高度，使其在ScrollView中完整显示。
	 */
	public static void changeListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (count > 0 ? count - 1 : 0);
		listView.setLayoutParams(params);
	}
}
