/*
 * Shows a list of Address rows, each with the consignee name and the province, city, district and
 * detail text joined into one line. In select mode, a checkbox on each row acts as a single
 * choice. The adapter keeps the chosen index in selectedPosition and tags each checkbox with its
 * row position, so the listener can find the previously checked box in the ListView and clear it.
 * getSelectedAddress reads the choice back, and addressRemoved keeps the index on the same address
 * after a row is deleted.
 */
package com.elrara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.R;

import java.util.List;

/**
 * Address适配器
 * 
 */
public class Address_Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<Address> listData;

	/**
	 * getView compares type only with TYPE_SELECT, so any other value, not just TYPE_BROWSE, hides
	 * the checkbox.
	 */
	public static int TYPE_SELECT = 1;
	public static int TYPE_BROWSE = 2;

	private int type;

	/**
	 * Index into listData of the chosen address; -1 means nothing is chosen.
	 */
	private int selectedPosition = -1;// 选中的位置
	/**
	 * Searched by tag to reach the checkbox of the previously chosen row.
	 */
	private ListView listView;

	public Address_Adapter(Context context, List<Address> listData,
			ListView listView, int type) {
		inflater = LayoutInflater.from(context);
		this.listData = listData;
		this.listView = listView;
		this.type = type;
	}

	private class ViewHolder {
		/**
		 * getView rewrites this on every bind, so a recycled row's listener acts on the row it
		 * currently shows.
		 */
		int position;
		CheckBox rdb_check;
		TextView text;
		TextView info;

		private void setListener() {
			// 选择框的点击事件监听
			rdb_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked) {
								// findViewWithTag only finds rows that are on screen; if the old
								// row has scrolled off it returns null, and getView resets that
								// row's box when it is bound again.
								if (selectedPosition != -1) {
									// 利用findViewWithTag(Object tag)找到上次选中的CheckBox
									CheckBox previousCheckBox = (CheckBox) listView
											.findViewWithTag(selectedPosition);
									if (previousCheckBox != null) {
										previousCheckBox.setChecked(false);// 恢复CHECKBOX状态
									}
								}
								// Unchecking a box never clears the choice; only checking another
								// box or addressRemoved changes selectedPosition.
								selectedPosition = position;
							}

						}
					});

		}
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获得选中的地址
	 */
	public Address getSelectedAddress() {
		// With 3 addresses and selectedPosition 1, this returns the second address; with -1 it
		// returns null.
		if (selectedPosition == -1)
			return null;
		return listData.get(selectedPosition);
	}

	/**
	 * Keeps the choice on its address when the row at position leaves the list: a later choice
	 * moves up a row, and a removed choice is cleared.
	 */
	public void addressRemoved(int position) {
		// Example: with the choice at 3, removing row 1 moves it to 2, removing row 3 sets -1, and
		// removing row 5 leaves it at 3.
		if (position < selectedPosition)
			selectedPosition--;
		else if (position == selectedPosition)
			selectedPosition = -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A holder is built only when a row view is inflated and is stored as its tag; recycled
		// views reuse it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_address, null);
			holder = new ViewHolder();
			holder.rdb_check = (CheckBox) convertView
					.findViewById(R.id.rdb_check);// 选择框
			if (type == TYPE_SELECT) {
				holder.setListener();
			} else {
				holder.rdb_check.setVisibility(View.GONE);
			}
			holder.text = (TextView) convertView
					.findViewById(R.id.consigneeName_text);// 姓名

			holder.info = (TextView) convertView
					.findViewById(R.id.address_info);// 详细地址
			convertView.setTag(holder);

			holder.setListener();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Address address = listData.get(position);
		holder.position = position;
		// The boxed Integer tag equals the boxed selectedPosition that findViewWithTag is given,
		// which is how the previous box is found.
		holder.rdb_check.setTag(Integer.valueOf(position));
		holder.text.setText(address.getConsigneeName());

		holder.info.setText(address.getProvince() + address.getCity()
				+ address.getDistrict() + address.getDetailAddress());
		// The default flag sets the first state, but in select mode the step below overrides it
		// with the tracked choice.
		if (address.getIsDefault()) {
			holder.rdb_check.setChecked(true);
		} else {
			holder.rdb_check.setChecked(false);
		}

		if (type == TYPE_SELECT) {
			// 控制checkbox的选中状态
			// 防止错乱
			holder.rdb_check.setChecked(position == selectedPosition);
		}

		return convertView;
	}
}
