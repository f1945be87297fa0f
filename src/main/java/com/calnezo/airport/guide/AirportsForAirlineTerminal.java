/*
 * Shows a searchable list of airports that have airline terminal data and opens the terminal
 * screen for the airport tapped. On creation it reads the cached list from the local terminal
 * database. When that cache is empty or expired it fetches the list over SOAP instead, keeps one
 * entry per short name for display, and writes the fetched list back on a background thread. The
 * same list feeds two views: an index list shown while the search field is empty, and a filtered
 * search list shown once text is typed. Both lists share one click listener that passes the chosen
 * airport's short name to the next screen.
 */
package com.calnezo.airport.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SearchAapter;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.dal.DataBase_Info_Airline_Terminal;
import com.xml.entity.ThreeNodeEntity;
import com.xml.parser.AirportAirlineTerminal_ListParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import ly.count.android.api.Countly;

import org.ksoap2.serialization.SoapObject;

public class AirportsForAirlineTerminal extends Head_Title_Activity {
	private ListView listview;
	private ListView indexList;

	private TextView title;
	private EditText searchFilter;
	private HashSet<String> nameAlreadySlected;
	private IndexAdapter adapter;
	private SearchAapter searchAapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airports_for_airline_terminal);
		init();
		Countly.sharedInstance().recordEvent("Guide-CheckIn", 1);
	}

	private void init() {
		title = (TextView) findViewById(R.id.title);
		searchFilter = (EditText) findViewById(R.id.search);
		indexList = (ListView) findViewById(R.id.list_airport);
		listview = (ListView) findViewById(R.id.list);
		title.setText(R.string.terminal);
		nameAlreadySlected = new HashSet<String>(0);

		DataBase_Info_Airline_Terminal dbt = DataBase_Info_Airline_Terminal
				.getInstance(this);
		// The server is asked only when the cache reports expiry or holds no rows. The handle is
		// closed before the request starts, and the later write gets its own instance.
		boolean ishasData = dbt.isDataBaseHasData();
		boolean isExpire = dbt.isExpire();
		if (isExpire || !ishasData) { // 从服务器获取数据
			dbt.close();
			getDataFromServer();
		} else {
			ArrayList<ThreeNodeEntity> data = (ArrayList<ThreeNodeEntity>) dbt
					.getList();
			dbt.close();
			setListAdapter(data);
		}
		setListener();
	}

	private void getDataFromServer() {
		new SoapDataHandler_SingleRequest(this) {

			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.getAirportAirlineTerminal();
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				// parse_Result belongs to the handler; the success callback below reads
				// "total_count" and "result" from this map.
				parse_Result = new AirportAirlineTerminal_ListParser()
						.parse((SoapObject) parserContent);
				return parse_Result;
			}

			@Override
			protected void onSoapDataSuccess() {
				int count = (Integer) parse_Result.get("total_count");
				final ArrayList<ThreeNodeEntity> data = (ArrayList<ThreeNodeEntity>) parse_Result
						.get("result");
				// A zero count only shows a toast; the adapters are still built, so the screen
				// shows empty lists.
				if (count == 0) {
					Toast.makeText(mContext, "没有相应的航站楼信息",
							Toast.LENGTH_SHORT).show();
				}
				// 过滤掉重复的航站楼
				HashSet<String> filterSet = new HashSet<String>();
				// Keeps the first entry for each short name, in order: short names A, B, A give
				// rows A, B.
				ArrayList<ThreeNodeEntity> filterData = new ArrayList<ThreeNodeEntity>();
				for (ThreeNodeEntity entity : data) {
					if (!filterSet.contains(entity.getNameShort())) {
						filterSet.add(entity.getNameShort());
						filterData.add(entity);
					}
				}

				setListAdapter(filterData);
				// The write runs off the main thread after the lists are already shown, and it
				// stores data as parsed, before the filtering above.
				new Thread(new Runnable() {

					@Override
					public void run() {
						DataBase_Info_Airline_Terminal dbt = DataBase_Info_Airline_Terminal
								.getInstance(mContext);
						dbt.updateDatas(data);
						dbt.close();
					}
				}).start();

			}
		}.process(true);
	}

	/**
	 * Both adapters get the same list, so the index and search views start with identical entries.
	 * Each call also adds another TextWatcher to the search field.
	 */
	private void setListAdapter(ArrayList<ThreeNodeEntity> data) {
		adapter = new IndexAdapter(this, data);
		indexList.setAdapter(adapter);
		indexList.setOnItemClickListener(itemClickListener);
		searchAapter = new SearchAapter(this, data);
		listview.setAdapter(searchAapter);
		listview.setOnItemClickListener(itemClickListener);

		searchFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The views swap when text first arrives, and the filter runs on every
				// non-empty change. An empty field hides the search list and shows the full index
				// again.
				if (s.length() > 0) {
					if (listview.getVisibility() != View.VISIBLE) {
						listview.setVisibility(View.VISIBLE);
						indexList.setVisibility(View.GONE);
					}
					// Only the search adapter is filtered; the index adapter always keeps the
					// whole list.
					searchAapter.getFilter().filter(s);
				} else {
					listview.setVisibility(View.GONE);
					indexList.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Shared by both lists, so getItemAtPosition reads from whichever adapter the tapped list
	 * holds; the cast expects both adapters to return ThreeNodeEntity items.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Countly.sharedInstance().recordEvent("CheckIn", 1);
			ThreeNodeEntity entity = (ThreeNodeEntity) parent
					.getItemAtPosition(position);

			Intent airlinesAndTerminalIntent = new Intent(
					AirportsForAirlineTerminal.this,
					TerminalsForAirlines.class);
			// The next screen receives only the short name, under the key "airport_name".
			airlinesAndTerminalIntent
					.putExtra("airport_name", entity.getNameShort());
			startActivity(airlinesAndTerminalIntent);
		}
	};

	/**
	 * Keeps the list it is given as is; each row position is an index into that list and doubles
	 * as the item id.
	 */
	private class IndexAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ThreeNodeEntity> listData;

		public IndexAdapter(Context context, ArrayList<ThreeNodeEntity> data) {
			this.inflater = LayoutInflater.from(context);
			this.listData = data;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as its tag, so inflating and view
			// lookup happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_index_item,
						null);
				holder.name = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ThreeNodeEntity element = listData.get(position);
			holder.name.setText(element.getNameShort());
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}

	}

}
