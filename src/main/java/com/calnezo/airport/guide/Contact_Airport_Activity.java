/*
 * Loads an airport's hotline contacts over SOAP, lists them, and dials the chosen entry's numbers
 * when a row is tapped. The airport code arrives as the intent extra "key_data_object" and is
 * passed to the request. The response is kept as raw text and split into description and phone
 * pairs on success. Those pairs are then bound to a list adapter, and the click listener is
 * attached only after that data is in place.
 */
package com.calnezo.airport.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.flight.FlightStatusUtil;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;

import java.util.ArrayList;
import java.util.Map;

public class Contact_Airport_Activity extends Head_Title_Activity {
	private SoapDataHandler_SingleRequest contact_airportHandler;
	private ListView listView;
	private String airportCode;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_title_list);
		init();

	}

	private void init() {
		// Set first because both the success callback and the click listener build on this
		// context.
		mContext = this;
		((TextView) findViewById(R.id.title)).setText("联系机场");
		listView = (ListView) findViewById(R.id.list);
		airportCode = getIntent().getStringExtra("key_data_object");
		initHandler();
		contact_airportHandler.process(true);
		setListener();
	}

	private void initHandler() {
		contact_airportHandler = new SoapDataHandler_SingleRequest(this) {
			// Holds the raw response text between the parse callback and the success callback; it
			// stays empty until a response arrives.
			private String result = "";

			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.GetAirportHotlineContent(airportCode);
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				result = parserContent.toString();
				// Returning null means no result map exists; onSoapDataSuccess works only from the
				// text kept in result.
				return null;
			}

			@Override
			protected void onSoapDataSuccess() {
				// description:phone;description:phone
				String[] contactArray = result.split(";");
				ArrayList<ContactEntity> listData = new ArrayList<Contact_Airport_Activity.ContactEntity>(
						contactArray.length);
				for (int i = 0; i < contactArray.length; i++) {
					// "Info:123;bad;Lost:456,789" yields two entries: "bad" has no colon and is
					// skipped, and any text after a second colon in an entry is dropped.
					String[] contactInfo = contactArray[i].split(":");
					if (contactInfo.length < 2) {
						continue;
					}
					ContactEntity entity = new ContactEntity();
					entity.description = contactInfo[0];
					entity.phone = contactInfo[1];
					listData.add(entity);
				}
				ContactAdapter adapter = new ContactAdapter(mContext, listData);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
			}

		};
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactEntity entity = (ContactEntity) parent
					.getItemAtPosition(position);
			// One phone field can hold several comma-separated numbers: "456,789" becomes two
			// numbers handed to dialPhone together.
			String[] phoneNumbs = entity.phone.split(",");
			FlightStatusUtil.dialPhone("联系机场", mContext, phoneNumbs);
		}
	};

	/**
	 * One parsed contact row: the text before the colon and the phone string after it.
	 */
	private static class ContactEntity {
		String description;
		String phone;
	}

	private class ContactAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<ContactEntity> listData;

		public ContactAdapter(Context context, ArrayList<ContactEntity> listData) {
			this.inflater = LayoutInflater.from(context);
			this.listData = listData;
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
			// Views are inflated and looked up only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_contact_airport, null);
				holder.description = (TextView) convertView
						.findViewById(R.id.description);
				holder.phone = (TextView) convertView
						.findViewById(R.id.phonenum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactEntity entity = listData.get(position);
			holder.description.setText(entity.description);
			holder.phone.setText(entity.phone);

			return convertView;
		}

		private class ViewHolder {
			TextView description;
			TextView phone;
		}

	}

}
