/*
 * Backs a passenger list view and keeps a selection map keyed by passenger ID alongside the list.
 * The constructor seeds the selection with the passengers flagged as default. After that, add,
 * update, remove and checkbox clicks change the list and the map together. Adding a default
 * passenger, removing a passenger or clicking a checkbox sends the listener a fresh list of
 * selected passengers. In select mode each row's checkbox toggles selection; in browse mode the
 * checkbox is hidden and rows never change the selection.
 */
package com.cyleza.passenger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnezo.poa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Passenger_Adapter extends BaseAdapter {

	/**
	 * 选择类型
	 */
	public static int TYPE_SELECT = 1;
	/**
	 * 浏览类型
	 */
	public static int TYPE_BROWSE = 2;
	/**
	 * 证件类型
	 */
	private String[] credentialsType = null;

	/**
	 * Held by reference, so add, update and remove edit the caller's list in place.
	 */
	private List<PassengerEntity> listData;
	/**
	 * Keyed by getID, so two passengers with the same ID count as one selection.
	 */
	private HashMap<String, PassengerEntity> selectedHashMap;
	private LayoutInflater inflater;
	private OnPassengerSelectedChangedListener selectedChangedListener;
	private int type;

	public interface OnPassengerSelectedChangedListener {
		void onOnSelectedChanged(ArrayList<PassengerEntity> selectedPassengers);
	}

	public Passenger_Adapter(final Context context,
			List<PassengerEntity> listData,
			OnPassengerSelectedChangedListener selectedChangedListener, int type) {
		// Row labels come from this array, indexed by each passenger's credentials type number;
		// for example, type 0 shows the first entry.
		credentialsType = context.getResources().getStringArray(
				R.array.credentials_type);
		this.inflater = LayoutInflater.from(context);
		this.listData = listData;
		this.selectedChangedListener = selectedChangedListener;
		this.type = type;
		this.selectedHashMap = new HashMap<String, PassengerEntity>();
		for (PassengerEntity passenger : listData) {
			if (passenger.isIsDefault()) {
				this.selectedHashMap.put(passenger.getID(), passenger);
			}
		}
	}

	@Override
	public int getCount() {
		return this.listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.listData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * New passengers go to the top; a default passenger is selected and the listener is notified
	 * before it is inserted into the list.
	 */
	public void add(PassengerEntity passengerEntity) {
		if (passengerEntity.isIsDefault()) {
			this.selectedHashMap.put(passengerEntity.getID(), passengerEntity);
			if (this.selectedChangedListener != null) {
				this.selectedChangedListener
						.onOnSelectedChanged(getSelectedPassenger());
			}
		}
		this.listData.add(0, passengerEntity);

		this.notifyDataSetChanged();
	}

	/**
	 * Swaps the first entry with a matching ID at the same index; the new object stays selected
	 * only if the old one was. The listener is not called, and nothing happens when no ID matches.
	 */
	public void update(PassengerEntity passengerEntity) {
		for (int i = 0; i < this.listData.size(); i++) {
			PassengerEntity item = this.listData.get(i);
			if (item.getID().equals(passengerEntity.getID())) {
				if (this.selectedHashMap.containsKey(item.getID())) {
					this.selectedHashMap.put(passengerEntity.getID(),
							passengerEntity);
				}
				this.listData.remove(i);
				this.listData.add(i, passengerEntity);
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Drops the first entry with a matching ID from both list and selection, then notifies the
	 * listener even if that passenger was not selected.
	 */
	public void remove(String ID) {
		for (int i = 0; i < this.listData.size(); i++) {
			PassengerEntity item = this.listData.get(i);
			if (item.getID().equals(ID)) {
				this.selectedHashMap.remove(ID);
				this.listData.remove(i);
				this.notifyDataSetChanged();
				if (this.selectedChangedListener != null) {
					this.selectedChangedListener
							.onOnSelectedChanged(getSelectedPassenger());
				}
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Children are looked up once per new row view and cached in the tag for recycled views.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.list_item_select_passenger, null);
			viewHolder.name = ((TextView) convertView
					.findViewById(R.id.tv_name));
			viewHolder.cretentials_type = ((TextView) convertView
					.findViewById(R.id.tv_cretentials_type));
			viewHolder.cretentials_number = ((TextView) convertView
					.findViewById(R.id.tv_cretentials_number));
			viewHolder.selected = ((CheckBox) convertView
					.findViewById(R.id.chb_select));
			if(this.type == TYPE_SELECT){
				viewHolder.setListener();
			}else{
				viewHolder.selected.setVisibility(View.GONE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PassengerEntity passenger = this.listData.get(position);
		viewHolder.name.setText(passenger.getName());
		// A credentials type outside the array range throws here.
		viewHolder.cretentials_type.setText(this.credentialsType[passenger
				.getCredentialsType()]);
		viewHolder.cretentials_number.setText(passenger
				.getCredentialsNumber());
		if(this.type == TYPE_SELECT){
			viewHolder.selected.setChecked(this.selectedHashMap
					.containsKey(passenger.getID()));
			// The click listener is created once per view, so it reads this field to act on
			// whichever row the view shows now.
			viewHolder.postion = position;
		}
		return convertView;
	}

	public ArrayList<PassengerEntity> getSelectedPassenger() {
		// Order follows HashMap iteration, not list order, and the returned list is a new one each
		// call.
		return new ArrayList<PassengerEntity>(this.selectedHashMap.values());
	}

	private class ViewHolder {
		CheckBox selected;
		TextView name;
		TextView cretentials_number;
		TextView cretentials_type;
		int postion;

		private void setListener() {
			this.selected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PassengerEntity passenger = listData.get(postion);

					// The click has already toggled the checkbox, so its new state decides whether
					// to add or drop the passenger.
					if (selected.isChecked()) {
						selectedHashMap.put(passenger.getID(), passenger);
					} else {
						selectedHashMap.remove(passenger.getID());
					}
					if (selectedChangedListener != null) {
						selectedChangedListener
								.onOnSelectedChanged(getSelectedPassenger());
					}
				}
			});

		}
	}

}
