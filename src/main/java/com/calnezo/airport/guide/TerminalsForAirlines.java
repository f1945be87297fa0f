/*
 * Lists the check-in counters of one airport, whose name arrives in the "airport_name" Intent
 * extra. onCreate reads the rows for that name from DataBase_Info_Airline_Terminal and closes the
 * database. It then hands the list to a private adapter that shows each row as an airline and its
 * terminal.
 */
package com.calnezo.airport.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.util.dal.DataBase_Info_Airline_Terminal;
import com.xml.entity.AirportAirlineTerminalEntity;

import java.util.ArrayList;

/**
 * 航空公司值机柜台列表(指定机场的值机柜台信息)
 */

public class TerminalsForAirlines extends Head_Title_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_title_list);
		
		TextView title = (TextView) this.findViewById(R.id.title);// 标题上的文字
		ListView airlineTerminalListView = (ListView) findViewById(R.id.list);// 航空公司值机柜台列表
		String airport_name = getIntent().getStringExtra("airport_name");
		// A missing extra becomes an empty string. The title then shows only the terminal_info
		// text, and the database is queried with an empty name rather than null.
		if(airport_name == null) {
			airport_name = "";
		}
		title.setText(airport_name + getString(R.string.terminal_info));// 设置标题上的文字
		
		DataBase_Info_Airline_Terminal db = DataBase_Info_Airline_Terminal
				.getInstance(TerminalsForAirlines.this);
		// 获取信息
		ArrayList<AirportAirlineTerminalEntity> airlineTerminalList = (ArrayList<AirportAirlineTerminalEntity>) db
				.getAirlineTerminalListByAirportName(airport_name);
		// The list is fetched before the close, and the adapter only reads that list, so the
		// database is not needed afterwards.
		db.close();
		AirlineTerminalAdapter terminalAdatper = new AirlineTerminalAdapter(
				TerminalsForAirlines.this, airlineTerminalList);
		airlineTerminalListView.setAdapter(terminalAdatper);
		
		setListener();
	}
	
	/**
	 * Adapter over a list that is never changed after construction. Each item's position doubles
	 * as its id.
	 */
	private class AirlineTerminalAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<AirportAirlineTerminalEntity> mAirlineTerminal;
		private Context mContext;

		public AirlineTerminalAdapter(Context context,
				ArrayList<AirportAirlineTerminalEntity> airlineTerminal) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.mAirlineTerminal = airlineTerminal;
		}

		@Override
		public int getCount() {
			return mAirlineTerminal.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mAirlineTerminal.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycles rows: a new row is inflated and its two TextViews are cached in a
			// ViewHolder tag only when convertView is null. A reused row takes its holder back
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.list_item_airline_terminal, null);
				holder.mAirlineName = (TextView) convertView
						.findViewById(R.id.airline_name);
				holder.mTerminalName = (TextView) convertView
						.findViewById(R.id.terminal_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AirportAirlineTerminalEntity item = mAirlineTerminal.get(position);
			// For example, an entry with short name A and terminal T shows A followed by
			// counter_is_located and a full-width colon, with T followed by the terminal text in
			// the second view.
			holder.mAirlineName.setText(item.getAirlineShortName()
					+ mContext.getString(R.string.counter_is_located) + "：");
			holder.mTerminalName.setText(item.getTerminalName()
					+ mContext.getString(R.string.terminal));
			return convertView;
		}

		private class ViewHolder {
			private TextView mAirlineName;
			private TextView mTerminalName;
		}
	}
}
