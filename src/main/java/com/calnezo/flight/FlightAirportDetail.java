/*
 * Shows one airport of a flight, departure or destination as picked by the bundle_key_type extra,
 * with three entries: traffic conditions, transport guide and airport contact. The FlightEntity in
 * "key_data_object" supplies the title, the airport code and the city name for each entry. The
 * traffic entry reads the city from the local traffic database. If that database is empty, it
 * starts soapData_CityPositionList, whose success step saves the fetched city list, then opens
 * that city's traffic detail or shows a not-supported toast. initHandle runs before any tap can
 * reach the listener that uses the handler.
 */
package com.calnezo.flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SimpleList_Adapter;
import com.calnezo.airport.guide.Contact_Airport_Activity;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.beldania.POAGuide_Traffic_Detail;
import com.calnetra.GetDataBySoap;
import com.util.dal.DataBase_Info_Traffic;
import com.xml.entity.CityInfoEntity;
import com.xml.entity.FlightEntity;
import com.xml.parser.CityWeatherCode_ListParser;

import java.util.ArrayList;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

//机场详细信息
public class FlightAirportDetail extends Head_Title_Activity {

	public static final String	BUNDLE_KEY_TYPE	= "bundle_key_type";
	/**
	 * The checks below test only for TYPE_DEP, so any other value is treated as the destination.
	 */
	public static final int		TYPE_DEP		= 1,
			TYPE_DEST = 2;

	private int					type			= TYPE_DEP;

	Context						mContext;
	FlightEntity				flightEntity;
	ListView					listView;

	/**
	 * Labels and icons are parallel arrays in the same order. The click handler's positions 0, 1
	 * and 2 follow this order.
	 */
	private String[]			listData		= { "交通路况",
													"乘车指南",
													"联系机场"		};

	private int[]				imageResources	= {
												R.drawable.list_icon_traffic,
												R.drawable.list_icon_taxi,
												R.drawable.list_icon_phone };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_title_list);

		init();
	}

	private void init() {
		mContext = this;
		flightEntity = (FlightEntity) getIntent().getSerializableExtra(
				"key_data_object");
		// If the extra is missing, the departure airport is shown.
		type = getIntent().getIntExtra(BUNDLE_KEY_TYPE, TYPE_DEP);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(type == TYPE_DEP ? flightEntity.getDep() : flightEntity
				.getDes());

		listView = (ListView) findViewById(R.id.list);
		SimpleList_Adapter adapter = new SimpleList_Adapter(this,
				imageResources, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		initHandle();
		setListener();
	}

	AdapterView.OnItemClickListener	itemClickListener	= new AdapterView.OnItemClickListener() {

															@Override
															public void onItemClick(
																	AdapterView<?> parent,
																	View view,
																	int position,
																	long id) {
																// Only the transport guide entry, position 1, uses
																// this code. The contact entry picks its code again
																// inline.
																String airportCode;
																if (type == TYPE_DEP) {
																	airportCode = flightEntity
																			.getDepcode();
																} else {
																	airportCode = flightEntity
																			.getDescode();
																}

																Intent intent;
																switch (position) {
																case 0:
																	DataBase_Info_Traffic dbt = new DataBase_Info_Traffic(
																			mContext);
																	// If the table already holds data, the city is
																	// looked up locally and no request is sent. A null
																	// entry means the city is not covered, and the toast
																	// names it.
																	boolean isExists = dbt
																			.isDataBaseHasData();
																	if (isExists) {
																		CityInfoEntity entity = dbt
																				.getInfo(type == TYPE_DEP ? flightEntity
																						.getDepCity()
																						: flightEntity
																								.getDesCity());
																		dbt.close();
																		if (entity != null) {
																			intent = new Intent(
																					mContext,
																					POAGuide_Traffic_Detail.class);
																			intent.putExtra(
																					"key_data_object",
																					entity);
																			startActivity(intent);
																		} else {
																			String toastContent;
																			toastContent = String
																					.format(getString(R.string.city_traffic_not_support),
																							type == TYPE_DEP ? flightEntity
																									.getDepCity()
																									: flightEntity
																											.getDesCity());

																			Toast.makeText(
																					mContext,
																					toastContent,
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	} else {
																		// The database is closed on both branches. An empty
																		// table falls through to the request, which fills
																		// the table before opening a detail.
																		dbt.close();
																		// 分析路面交通路况
																		soapData_CityPositionList
																				.process(false);
																	}

																	break;
																case 1:
																	intent = new Intent(
																			mContext,
																			Flight_Traffic_Info.class);
																	intent.putExtra(
																			"key_data_object",
																			airportCode);
																	startActivity(intent);
																	break;
																case 2:
																	intent = new Intent(
																			mContext,
																			Contact_Airport_Activity.class);
																	intent.putExtra(
																			"key_data_object",
																			type == TYPE_DEP ? flightEntity
																					.getDepcode()
																					: flightEntity
																							.getDescode());
																	startActivity(intent);
																	break;
																}
															}
														};

	/**
	 * Assigned in initHandle, so it stays null until init has run.
	 */
	private SoapDataHandler_SingleRequest	soapData_CityPositionList;

	private void initHandle() {
		soapData_CityPositionList = new SoapDataHandler_SingleRequest(this) {

			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.GetCityPositionInfo();
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				// Kept in parse_Result so onSoapDataSuccess can read the "result" list from it.
				return parse_Result = new CityWeatherCode_ListParser()
						.parse((SoapObject) parserContent);
			}

			@Override
			protected void onSoapDataSuccess() {
				ArrayList<CityInfoEntity> cityPositions = (ArrayList<CityInfoEntity>) parse_Result
						.get("result");

				// save data
				DataBase_Info_Traffic dbt = new DataBase_Info_Traffic(mContext);
				// The whole fetched list is saved before searching, so later taps find data and
				// take the local path.
				dbt.insertDatas(cityPositions);
				dbt.close();

				// to detail
				String cityName = FlightAirportDetail.this.type == TYPE_DEP ? flightEntity
						.getDepCity() : flightEntity.getDesCity();
				// Searches for an exact city name match. The first match opens the detail and
				// returns. For example, with three cities and the match at index 1, index 2 is
				// never checked.
				for (int i = 0; i < cityPositions.size(); i++) {
					if (cityName.equals(cityPositions.get(i).getName())) {
						CityInfoEntity entity = cityPositions.get(i);
						Intent intent = new Intent(mContext,
								POAGuide_Traffic_Detail.class);
						intent.putExtra("key_data_object", entity);
						FlightAirportDetail.this.startActivity(intent);
						return;
					}
				}
				// Reached only when no fetched city matches. The city_traffic_not_support text is
				// filled with the city name.
				String toastContent = String
						.format(FlightAirportDetail.this.getString(R.string.city_traffic_not_support),
								cityName);
				Toast.makeText(mContext, toastContent, Toast.LENGTH_SHORT)
						.show();
			}

		};
	}
}
