/*
 * Lets the user pick departure and arrival airports, dates, a trip type and an airline, then
 * queries flights and opens the result list. On start it fills the departure field from a
 * GetAirportCodeByNet lookup and loads the airline list from a local database. If that cache has
 * expired, it also starts a refresh handler. Airport and date pickers are separate activities, and
 * their results come back through onActivityResult, keyed by request code; edt_location records
 * which airport field started the picker. The query button checks the two airport codes and calls
 * the flight handler, whose onGetFight callback sends the current selections and the results to
 * TicketsListActivity.
 */
package com.calnezo.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_FlightTicket;
import com.comm.SoapDataHandler_FocusList;
import com.beldania.Index_Retrieve_Activity;
import com.brivono.GetAirportCodeByNet;
import com.util.CalendarActivity;
import com.util.Custom_Date_View;
import com.util.Custom_EditText;
import com.util.dal.DataBase_Focus_Interface;
import com.xml.entity.AirlineEntity;
import com.xml.entity.AirportNameCode;
import com.xml.entity.FlightTicket;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.Date;

import ly.count.android.api.Countly;

public class BookingTicketsActivity extends Head_Title_Activity {

	private Context mContext;
	/**
	 * These fields display the airport short name; the code that the query uses is held separately
	 * in depInfo and desInfo.
	 */
	private Custom_EditText edt_start_custom, edt_end_custom;
	private Custom_Date_View dep_date_view_custom, des_date_view_custom;
	private ImageView class_arrow_to_date;
	/**
	 * Set to the clicked airport field just before the airport picker starts, so that
	 * onActivityResult knows whether the result is the departure or the arrival; it stays null
	 * until the first click.
	 */
	private Custom_EditText edt_location;
	private Date depDate, desDate;
	private GetAirportCodeByNet airportCodeByNet;
	/**
	 * The chosen airports. The query reads their codes, and both whole objects are passed on to
	 * the results screen.
	 */
	private AirportNameCode depInfo, desInfo;

	private EditText airLine_edit;
	private Button single_tab_btn, round_tab_btn;
	private View queryBtn;
	String[] airlineNames;
	String[] ports;

	private String[] timeSegmentData = { "不限时段", "8:00-12:00", "12:00-18:00",
			"18:00-24:00", "24:00-次日8:00" };
	private String[] cabinData = { "不限舱位", "经济舱", "头等舱" };
	/**
	 * Airline entries for the airline dialog. The refresh handler replaces the list when it
	 * delivers data, so the dialog shows whatever list is current when it opens.
	 */
	private ArrayList<? extends ThreeNodeEntity> listData;

	/**
	 * The request codes tell the three picker results apart in onActivityResult, so they must stay
	 * distinct.
	 */
	private final int REQUEST_CODE_PORT_SELECT = 1;
	private final int REQUEST_CODE_DATE_SELECT_R = 2;
	private final int REQUEST_CODE_DATE_SELECT = 3;
	/**
	 * True after the round-trip tab is tapped, false at start and after the one-way tab; only read
	 * when building the results intent.
	 */
	private boolean isRound_type = false;
	/**
	 * Null means no airline filter; the airline dialog sets it.
	 */
	private String airLine_code = null;

	private SoapDataHandler_FlightTicket flight_ticket_handler;
	private SoapDataHandler_FocusList handler_FocusList;
	
	private final String TAG = BookingTicketsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookingtickets_layout);

		mContext = this;

		init();

		Countly.sharedInstance().recordEvent("Ticket View", 1);
	}

	private void init() {
		// 初始化
		TextView title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText("查询订票");
		Button headright = (Button) findViewById(R.id.head_right);
		headright.setBackgroundResource(R.drawable.shangzhixing_logo_icon);
		headright.setClickable(false);
		headright.setVisibility(View.GONE);

		edt_start_custom = (Custom_EditText) findViewById(R.id.edt_start_custom);
		edt_end_custom = (Custom_EditText) findViewById(R.id.edt_end_custom);
		dep_date_view_custom = (Custom_Date_View) findViewById(R.id.dep_date_view_custom);
		class_arrow_to_date = (ImageView) findViewById(R.id.class_arrow_to_date);
		des_date_view_custom = (Custom_Date_View) findViewById(R.id.des_date_view_custom);
		airLine_edit = (EditText) findViewById(R.id.bookingticket_flightCompany_edit);
		single_tab_btn = (Button) findViewById(R.id.bookingticket_signalwayBtn);
		round_tab_btn = (Button) findViewById(R.id.bookingticket_twowayBtn);
		queryBtn = (Button) findViewById(R.id.bookingticket_btn_query);

		// Starts in one-way mode, which matches isRound_type starting as false.
		single_tab_btn.setSelected(true);
		round_tab_btn.setSelected(false);
		depDate = new Date();
		dep_date_view_custom.setDate(depDate);
		// The return date defaults to two days after departure.
		desDate = new Date(depDate.getTime() + 2 * DateUtils.DAY_IN_MILLIS);
		des_date_view_custom.setDate(desDate);
		des_date_view_custom.setTitle("返回日期");

		airportCodeByNet = new GetAirportCodeByNet();
		// The callback fills the departure only while the field is still empty, so a late result
		// does not overwrite a choice the user already made.
		airportCodeByNet.getAirport(this,
				new GetAirportCodeByNet.GetAirportCallBack() {

					@Override
					public void onCompleteRequest(AirportNameCode entity) {
						if (entity != null
								&& edt_start_custom.getContent().equals("")) {
							depInfo = entity;
							edt_start_custom.setContent(entity.getNameShort());
						}
					}
				});
		setListener();
		initHandler();

		// 读取本地航空公司
		DataBase_Focus_Interface dataBase = SoapDataHandler_FocusList
				.openDataBase(BookingTicketsActivity.this, SoapDataHandler_FocusList.TYPE_AIRLINE);
		// The cached list is read first so the dialog has data at once; the database is closed
		// only after both the list and the expiry flag have been read.
		listData = dataBase.getList();
		boolean is_expire = dataBase.isExpire();
		dataBase.close();

		// Only an expired cache starts a refresh, and both callbacks replace listData the same
		// way, whether or not the data is grouped.
		if (is_expire) {
			// 获取airline数据
			handler_FocusList = new SoapDataHandler_FocusList(
					BookingTicketsActivity.this, SoapDataHandler_FocusList.TYPE_AIRLINE, SoapDataHandler_FocusList.OPERATE_UPDATE) {
				@Override
				protected void handleDataWithoutGroup(
						ArrayList<ThreeNodeEntity> allCity) {
					listData = allCity;
				}

				@Override
				protected void handleDataWithGroup(
						ArrayList<ThreeNodeEntity> allCity) {
					listData = allCity;
				}
			};
			handler_FocusList.process(false);
		}
	}

	@Override
	protected void setListener() {
		super.setListener(true);
		// 单程
		single_tab_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Countly.sharedInstance().recordEvent("Ticket-One Way", 1);

				single_tab_btn.setSelected(true);
				round_tab_btn.setSelected(false);
				// Only the return date view and its arrow are hidden; desDate keeps its value.
				des_date_view_custom.setVisibility(View.GONE);
				class_arrow_to_date.setVisibility(View.GONE);
				isRound_type = false;
			}
		});

		// 往返
		round_tab_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Countly.sharedInstance().recordEvent("Ticket-Back and forth",
						1);

				single_tab_btn.setSelected(false);
				round_tab_btn.setSelected(true);
				des_date_view_custom.setVisibility(View.VISIBLE);
				class_arrow_to_date.setVisibility(View.VISIBLE);
				isRound_type = true;
			}
		});

		// 查询机票
		queryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A missing airport gives a null code, which fails the same check as an empty
				// code.
				String depcode = depInfo == null ? null : depInfo.getCode();
				String descode = desInfo == null ? null : desInfo.getCode();
				if (depcode == null || depcode.length() == 0) {
					Toast.makeText(mContext, "您还未选择出发机场", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (descode == null || descode.length() == 0) {
					Toast.makeText(mContext, "您还未选择降落机场", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The comparison ignores case, so "pek" and "PEK" count as the same airport.
				if (depcode.equalsIgnoreCase(descode)) {
					Toast.makeText(mContext, "您的出发机场和降落机场相同了，请更改",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The query gets the airline code, which is null when unrestricted, and the
				// departure date; the return date and trip type reach the results screen through
				// onGetFight.
				String carrier = airLine_code;
				flight_ticket_handler.queryFlightAndTickets(depcode, descode, carrier,
						depDate);
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both airport fields share this listener, so the clicked view is stored for
				// onActivityResult to route the picked airport.
				edt_location = (Custom_EditText) v;
				Intent intent = new Intent(mContext,
						Index_Retrieve_Activity.class);
				String from_location = edt_start_custom.getContent();
				String to_location = edt_end_custom.getContent();
				// The non-empty current names from both fields go to the picker; for example, a
				// filled departure and an empty arrival give a one-element list.
				ArrayList<String> nameFocus = new ArrayList<>();
				if(!from_location.equals("")) {
					nameFocus.add(from_location);
				}
				if(!to_location.equals("")) {
					nameFocus.add(to_location);
				}

				intent.putExtra("key_data_object",nameFocus);
				intent.putExtra("bundle_key_type",SoapDataHandler_FocusList.TYPE_AIRPORT);
				startActivityForResult(intent, REQUEST_CODE_PORT_SELECT);
			}
		};

		edt_start_custom.setOnClickListener(listener);
		edt_end_custom.setOnClickListener(listener);

		View.OnTouchListener focusOnTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks for focus on touch and returns false, so the normal click handling still
				// runs.
				v.requestFocus();
				return false;
			}
		};

		edt_start_custom.setOnTouchListener(focusOnTouch);
		edt_end_custom.setOnTouchListener(focusOnTouch);

		dep_date_view_custom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, CalendarActivity.class);
				intent.putExtra("bundle_key_date_type", CalendarActivity.TYPE_DEP);
				// The current date is passed so that the calendar opens on it.
				intent.putExtra("bundle_key_selected_date", depDate);
				startActivityForResult(intent, REQUEST_CODE_DATE_SELECT);
			}
		});
		des_date_view_custom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, CalendarActivity.class);
				intent.putExtra("bundle_key_date_type", CalendarActivity.TYPE_RETURN);
				intent.putExtra("bundle_key_selected_date", desDate);
				startActivityForResult(intent, REQUEST_CODE_DATE_SELECT_R);
			}
		});

		airLine_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null list becomes empty, so the dialog still shows the no-restriction entry.
				if (listData == null) {
					listData = new ArrayList<ThreeNodeEntity>();
				}
				// Slot 0 is kept for "no airline limit", so dialog position which maps to listData
				// index which - 1; with three airlines, tapping item 2 selects listData.get(1).
				airlineNames = new String[listData.size() + 1];

				AirlineEntity allairline = new AirlineEntity();
				allairline.setAirlineCode("");
				allairline.setAirlineName("不限航空公司");
				airlineNames[0] = allairline.getName();
				for (int i = 0; i < listData.size(); i++) {
					airlineNames[i + 1] = listData.get(i)
							.getName();
				}
				new AlertDialog.Builder(BookingTicketsActivity.this)
						.setTitle("航空公司")
						.setItems(airlineNames,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										final String[] items = airlineNames;
										if (which != 0) {
											airLine_edit.setText(items[which]);
											airLine_code = listData
													.get(which - 1).getCode();
										} else {
											// Choosing slot 0 clears the filter by setting the
											// code to null rather than to an empty string.
											airLine_edit.setText("不限航空公司");
											airLine_code = null;
										}
									}
								}).create().show();
			}
		});
	}
	
	private void initHandler() {
		flight_ticket_handler = new SoapDataHandler_FlightTicket(this) {
			
			@Override
			protected void onGetFight(ArrayList<FlightTicket> flight) {
		        // Fields are read when the results arrive, so the intent carries the state at that
		        // moment, not at query time.
		        Intent queryIntent=new Intent(mContext,TicketsListActivity.class);
				queryIntent.putExtra("bundle_key_airline", airLine_code);
				queryIntent.putExtra("bundle_key_dep_date", depDate);
				queryIntent.putExtra("bundle_key_des_date", desDate);
				queryIntent.putExtra("bundle_key_dep_airport", depInfo);
				queryIntent.putExtra("bundle_key_des_airport", desInfo);
				// A round trip maps to TRIP_TYPE_GO, and anything else maps to TRIP_TYPE_SINGLE.
				queryIntent.putExtra("bundle_key_trip_type", isRound_type ? TicketsListActivity.TRIP_TYPE_GO : TicketsListActivity.TRIP_TYPE_SINGLE);
				queryIntent.putParcelableArrayListExtra("key_data_object", flight);
				startActivity(queryIntent);
			}
		};
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves every selection unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PORT_SELECT) {
				ThreeNodeEntity entity = (ThreeNodeEntity) data
						.getSerializableExtra("key_data_object");
				// The target field is chosen by comparing the stored field with the departure
				// field; any other field counts as the arrival.
				if (edt_location.equals(edt_start_custom)) {
					depInfo = (AirportNameCode) entity;
				} else
					desInfo = (AirportNameCode) entity;

				edt_location.setContent(entity
						.getNameShort());
			} else if (requestCode == REQUEST_CODE_DATE_SELECT) {
				Date date = (Date) data
						.getSerializableExtra("key_data_object");
				// Each picked date replaces both the stored value and the display. The two dates
				// are set independently, with no ordering check here.
				depDate = date;
				dep_date_view_custom.setDate(depDate);
			} else if (requestCode == REQUEST_CODE_DATE_SELECT_R) {
				Date date = (Date) data
						.getSerializableExtra("key_data_object");
				desDate = date;
				des_date_view_custom.setDate(desDate);
			}
		}
	}

	// The back key is not handled here
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without reaching the superclass; every other key goes to
		// super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			return false;

		}
		return super.onKeyDown(keyCode, event);
	}
}
