/*
 * Lists an airport's ground transport in two lists, one for rail and one for bus. init reads the
 * airport code from the "key_url" extra, passes it to BusInfoHandler and calls process(true). That
 * handler supplies the request (GetDataBySoap.GetBusInfo), the parsing (BusListParser) and a
 * success step. The success step sorts the entries by traffic type, sets a BusAdapter on each list
 * and adjusts both lists' heights. Tapping a row in either list opens Airport_Bus_Detail_Info with
 * that BusEntity under "key_data_object".
 */
package com.calnezo.flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.ListView_Help;
import com.xml.entity.BusEntity;
import com.xml.parser.BusListParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 巴士/轨道列表
 * 
 */
public class Airport_Bus_List extends Head_Title_Activity {

	/**
	 * Both lists start empty and are only appended to, in onSoapDataSuccess. Nothing here clears
	 * them.
	 */
	private ArrayList<BusEntity>			orbitData	= new ArrayList<BusEntity>(),
											busData		= new ArrayList<BusEntity>();

	private ListView			listOrbit,
								listBus;

	private BusInfoHandler	getBusInfoHandler;

	private Context				mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_airport_bus_list);

		init();
	}

	private void init() {
		mContext = this;

		listOrbit = (ListView) findViewById(R.id.list_orbit);
		listBus = (ListView) findViewById(R.id.list_bus);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("轨道/巴士列表");

		getBusInfoHandler = new BusInfoHandler(this);
		// get data
		String airportCode = getIntent().getStringExtra("key_url");
		// The code has to be set before process, because getSoapData reads airportCode to build
		// the request.
		getBusInfoHandler.setAirportCode(airportCode);
		getBusInfoHandler.process(true);

		setListener();
	}

	@Override
	protected void setListener() {
		super.setListener();

		// One listener serves both lists. getItemAtPosition asks the tapped list's BusAdapter for
		// its getItem, so it gets the BusEntity from the right list.
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusEntity busEntity = (BusEntity) parent
						.getItemAtPosition(position);
				Intent detail = new Intent(mContext, Airport_Bus_Detail_Info.class);
				detail.putExtra("key_data_object", busEntity);
				startActivity(detail);
			}
		};

		listOrbit.setOnItemClickListener(itemListener);
		listBus.setOnItemClickListener(itemListener);
	}

	private class BusInfoHandler extends SoapDataHandler_SingleRequest {

		public BusInfoHandler(Context context) {
			super(context);
		}

		String airportCode;

		public void setAirportCode(String airportCode) {
			this.airportCode = airportCode;
		}

		@Override
		public Map<String, Object> getSoapData() {
			return GetDataBySoap.GetBusInfo(airportCode, true);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			// The parsed map is also kept in parse_Result, because onSoapDataSuccess reads its
			// "result" entry from that field.
			return parse_Result = new BusListParser()
					.parse((SoapObject) parserContent);
		}

		@Override
		protected void onSoapDataSuccess() {
			ArrayList<BusEntity> busEntities = (ArrayList<BusEntity>) parse_Result.get("result");
			// 将数据分配到巴士/轨道列表
			for (BusEntity busEntity : busEntities) {
				// Type 1 goes to the bus list, and every other type goes to the rail list. For
				// example, types 1, 2, 1 leave busData with two entries and orbitData with one.
				if (busEntity.getnTrafficType() == 1) {
					busData.add(busEntity);
				} else {
					orbitData.add(busEntity);
				}
			}

			// 加载数据
			BusAdapter orbitAdapter = new BusAdapter(mContext, orbitData);
			BusAdapter busAdapter = new BusAdapter(mContext, busData);
			listOrbit.setAdapter(orbitAdapter);
			listBus.setAdapter(busAdapter);

			// 设置列表高度
			ListView_Help.changeListViewHeight(listOrbit);
			ListView_Help.changeListViewHeight(listBus);
		}

	}

	private class BusAdapter extends BaseAdapter {

		private List<BusEntity>		entities;
		private LayoutInflater	mInflater;

		public BusAdapter(Context context, List<BusEntity> entities) {
			mInflater = LayoutInflater.from(context);
			this.entities = entities;
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public BusEntity getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows keep their five TextViews in a ViewHolder tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_bus, null);
				holder.lineNumber = (TextView) convertView
						.findViewById(R.id.line);
				holder.startEndPointer = (TextView) convertView
						.findViewById(R.id.start_end_point);
				holder.startTime = (TextView) convertView
						.findViewById(R.id.start_time);
				holder.endTime = (TextView) convertView
						.findViewById(R.id.end_time);
				holder.ticketPrice = (TextView) convertView
						.findViewById(R.id.ticket_price);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusEntity entity = entities.get(position);
			// For a line named A1, the row reads "A1:". Start and end are joined with " - ".
			holder.lineNumber.setText(entity.getszLineName() + ":");
			holder.startEndPointer.setText(entity.getszStartPoint() + " - "
					+ entity.getszEndPoint());
			holder.startTime.setText(entity.getszFirstBusTime());
			holder.endTime.setText(entity.getszLastBusTime());
			holder.ticketPrice.setText(entity.getszTicketPrice());

			return convertView;
		}

		private class ViewHolder {
			TextView	lineNumber,
						startEndPointer,
						startTime,
						endTime,
						ticketPrice;
		}
	}
}
