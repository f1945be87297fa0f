/*
 * Lets the user tick entries and delete them from either the saved luggage-tag list or a followed
 * list, chosen by the intent's "bundle_key_type" extra. The chosen source is read once in init,
 * and its display names go into one adapter that tracks a selected flag per row. The select-all
 * box, the per-row checkboxes and the delete button keep each other in step through that adapter.
 * Deleting maps selected row positions back to the loaded list, removes each entry from its
 * database, sets RESULT_OK and closes; cancel closes without calling setResult.
 */
package com.calnezo.airport.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.comm.SoapDataHandler_FocusList;
import com.util.DataBaseHelper;
import com.util.Luggage_Entity;
import com.util.dal.DataBase_Focus_Interface;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LuggageDelete extends Activity {

	private CheckBox chb_all;
	private View btn_delete;
	private View btn_cancel;
	private ListView listView;
	private LuggageDeleteAdapter deleteAdapter;
	private int type;
	private Context mContext;
	private ArrayList<Luggage_Entity> luggageList;
	private ArrayList<ThreeNodeEntity> focusList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_luggage_delete);
		init();
	}

	private void init() {
		mContext = this;
		((TextView) findViewById(R.id.title)).setText("删除");
		chb_all = (CheckBox) findViewById(R.id.chb_all);
		listView = (ListView) findViewById(R.id.list);
		btn_delete = findViewById(R.id.btn_delete);
		btn_cancel = findViewById(R.id.btn_cancel);
		// Defaults to 0 when the extra is absent, which leads to the followed-list branch unless
		// TYPE_MY_LUGGAGE is also 0.
		type = getIntent().getIntExtra("bundle_key_type", 0);
		DataBase_Focus_Interface db;
		// -1 表示行李标签，其他值表示关注列表
		if (type == SoapDataHandler_FocusList.TYPE_MY_LUGGAGE) {
			DataBaseHelper dbh = new DataBaseHelper(mContext);
			luggageList = dbh.getLuggageList();
			dbh.close();
			// Names are added in luggageList order, so row i shows luggageList.get(i); the delete
			// handler depends on that match.
			ArrayList<String> nameList = new ArrayList<String>(
					luggageList.size());
			for (Luggage_Entity entity : luggageList) {
				nameList.add(entity.getName());
			}
			deleteAdapter = new LuggageDeleteAdapter(nameList);
		} else {
			// The followed-list database to open depends on type.
			db = SoapDataHandler_FocusList.openDataBase(this, type);
			focusList = (ArrayList<ThreeNodeEntity>) db.getFocusList();
			db.close();
			deleteAdapter = new LuggageDeleteAdapter(focusList,
					LuggageDeleteAdapter.TYPE_FOCUS);
		}
		listView.setAdapter(deleteAdapter);

		chb_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ticking select-all marks every row and enables delete; unticking clears every
				// row and disables delete.
				if (chb_all.isChecked()) {
					deleteAdapter.selecteAll();
					btn_delete.setEnabled(true);
				} else {
					deleteAdapter.disselectAll();
					btn_delete.setEnabled(false);
				}
			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Positions come back in ascending order and index straight into luggageList or
				// focusList, because adapter rows keep those lists' order; luggage is removed by
				// name and followed entries by entity.
				ArrayList<Integer> selectedPositions = deleteAdapter
						.getSelectedPosition();
				String action = "";
				if (type == SoapDataHandler_FocusList.TYPE_MY_LUGGAGE) {
					DataBaseHelper dbh = new DataBaseHelper(mContext);
					for (int i = 0; i < selectedPositions.size(); i++) {
						dbh.deleteLuggage(luggageList.get(
								selectedPositions.get(i)).getName());
					}
					dbh.close();
				} else {
					DataBase_Focus_Interface db = SoapDataHandler_FocusList
							.openDataBase(mContext, type);
					for (int i = 0; i < selectedPositions.size(); i++) {
						db.removeFromFocus(focusList.get(selectedPositions.get(i)));
					}
					db.close();
				}
				new Intent(action);
				setResult(RESULT_OK);
				finish();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private class LuggageDeleteAdapter extends BaseAdapter {
		/**
		 * Instance constant equal to 1, the value the first constructor stores in type.
		 */
		public final int TYPE_MY_LUGGAGE = 1;
		public static final int TYPE_FOCUS = 2;
		private LayoutInflater inflater;
		private ArrayList<String> luggageData;
		/**
		 * One flag per row, keyed by position and false at start. getSelectedPosition unboxes the
		 * value for every index below getCount, so each index needs a key.
		 */
		private Map<Integer, Boolean> isSelected;
		private int type;// 1：我的行李标签，0：关注列表
		private ArrayList<ThreeNodeEntity> focusListData;

		public LuggageDeleteAdapter(ArrayList<String> luggageData) {
			this.inflater = LayoutInflater.from(mContext);
			this.luggageData = luggageData;
			isSelected = new HashMap<Integer, Boolean>(luggageData.size());
			for (int i = 0; i < luggageData.size(); i++) {
				isSelected.put(i, false);
			}
			this.type = TYPE_MY_LUGGAGE;
		}

		/**
		 * This constructor does not set type, so it stays 0 and every type check takes the
		 * followed-list branch; the type argument is not stored.
		 */
		public LuggageDeleteAdapter(ArrayList<ThreeNodeEntity> focusListData,
				int type) {
			this.inflater = LayoutInflater.from(mContext);
			this.focusListData = focusListData;
			isSelected = new HashMap<Integer, Boolean>(focusListData.size());
			for (int i = 0; i < focusListData.size(); i++) {
				isSelected.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return type == TYPE_MY_LUGGAGE ? luggageData.size() : focusListData
					.size();
		}

		@Override
		public Object getItem(int arg0) {
			return type == TYPE_MY_LUGGAGE ? luggageData.get(arg0)
					: focusListData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		private class ViewHolder {
			View container;
			TextView name;
			CheckBox selected;
			/**
			 * Rewritten on every bind, so a recycled row's listeners always update the flag of the
			 * row it now shows.
			 */
			int postion;

			private void setListener() {
				container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A tap on the row body must toggle the checkbox itself; a tap on the
						// checkbox is already toggled by the widget, so its listener only records
						// the state.
						selected.toggle();
						refreshData();
					}
				});
				selected.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshData();
					}
				});
			}

			/**
			 * Stores this row's state, then syncs the controls: with 3 rows, 3 selected ticks
			 * select-all; 2 selected leaves it unticked with delete enabled; 0 disables delete.
			 */
			private void refreshData() {
				isSelected.put(postion, selected.isChecked());
				int selectedCount = getSelectedPosition().size();
				if (selectedCount != 0) {
					btn_delete.setEnabled(true);
					if (selectedCount == getCount()) {
						chb_all.setChecked(true);
					} else {
						chb_all.setChecked(false);
					}
				} else {
					btn_delete.setEnabled(false);
					chb_all.setChecked(false);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_luggage_delete, null);
				holder.container = convertView;
				holder.name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.selected = (CheckBox) convertView
						.findViewById(R.id.chb_selected);
				holder.setListener();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (type == TYPE_MY_LUGGAGE) {
				holder.name.setText(luggageData.get(position));
			} else {
				ThreeNodeEntity entity = focusListData.get(position);
				holder.name.setText(entity.getName());
			}
			// Each bind restores the stored state, because a recycled checkbox still shows the
			// state of the row it last displayed.
			holder.selected.setChecked(isSelected.get(position));
			holder.postion = position;
			return convertView;
		}

		public void selecteAll() {
			for (int i = 0; i < getCount(); i++) {
				isSelected.put(i, true);
			}
			// Redraws the visible rows so their checkboxes pick up the new flags.
			notifyDataSetChanged();
		}

		public void disselectAll() {
			for (int i = 0; i < getCount(); i++) {
				isSelected.put(i, false);
			}
			notifyDataSetChanged();
		}

		/**
		 * Collects the indices whose flag is true, in ascending order; its size also drives the
		 * select-all and delete-button state.
		 */
		public ArrayList<Integer> getSelectedPosition() {
			ArrayList<Integer> selectedPosition = new ArrayList<Integer>();
			for (int i = 0; i < getCount(); i++) {
				if (isSelected.get(i)) {
					selectedPosition.add(i);
				}
			}
			return selectedPosition;
		}
	}

}
