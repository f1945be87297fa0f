/*
 * Shows one day's flight tickets for a one-way trip, the outbound leg or the return leg, and lets
 * the user step the day, sort by departure time or lowest price, and filter by carrier name.
 * initData reads the extras and fills the adapter, and setListener wires the controls. Each day
 * change queries flight_query_handler, whose callback re-sorts and re-filters with the current
 * comparator and airline_name. Picking a ticket opens a detail screen. Its result either starts
 * another instance of this screen for the return leg through flight_back_trip_handler, or sends
 * the chosen tickets through notify_to_center_handler.
 */
package com.calnezo.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_FlightTicket;
import com.comm.SoapDataHandler_NotifyTickets_ToServer;
import com.zennoza.adapter.TicketsList_Adapter;
import com.xml.entity.AirportNameCode;
import com.xml.entity.FlightTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

public class TicketsListActivity extends Head_Title_Activity {

	public static final String BUNDLE_KEY_DEP_DATE = "bundle_key_dep_date";
	public static final String BUNDLE_KEY_DES_DATE = "bundle_key_des_date";
	public static final String BUNDLE_KEY_TRIP_TYPE = "bundle_key_trip_type";
	public static final String BUNDLE_KEY_DEP_AIRPORT = "bundle_key_dep_airport";
	public static final String BUNDLE_KEY_DES_AIRPORT = "bundle_key_des_airport";
	public static final String BUNDLE_KEY_GO_TRIP = "bundle_key_go_trip";
	public static final String BUNDLE_KEY_AIRLINE = "bundle_key_airline";
	/**
	 * SINGLE is a one-way trip, GO is the outbound leg of a round trip and BACK is its return leg.
	 * Only BACK makes initData read the outbound ticket from the extras.
	 */
	public static final int TRIP_TYPE_SINGLE = 0;
	public static final int TRIP_TYPE_GO = 1;
	public static final int TRIP_TYPE_BACK = 2;
	/**
	 * Request code for the detail screen, checked again in onActivityResult.
	 */
	private final int REQUEST_CODE_ROUND = 0;
	/**
	 * Zero-padded fixed-width day text, so formatted strings compare in day order. The left button
	 * relies on this to compare whole days while ignoring the time of day.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
	// data
	private Comparator<FlightTicket> comparator,
			comparator_time = new FlightComparator_time(),
			comparator_time_des = new FlightComparator_time_Des(),
			comparator_price_des = new FlightComparator_price_Des(),
			comparator_price = new FlightComparator_price();
	/**
	 * shownDay is the day being listed. desDate can be moved forward by selectedTrip before the
	 * return leg is queried.
	 */
	private Date shownDay, depDate,desDate;
	private int trip_type;

	private AirportNameCode depInfo, desInfo;

	// UI_widget
	private TextView titleView;
	private Button sort_start_time, sort_price,
			sort_airline,middle_btn_view;
	private View left_btn_view, right_btn_view,current_view;
	private ListView ticketsListView;
	private TicketsList_Adapter adapter;

	// status param
	private boolean sort_start_time_isDes = true;
	/**
	 * Each flag records the direction last applied and is flipped on every click. Because the time
	 * flag starts true, the click in init sorts ascending by time, and because the price flag
	 * starts false, the first price click sorts highest price first.
	 */
	private boolean sort_price_isDes = false;

	// DailogUI
	private AlertDialog dialog_airline;
	/**
	 * Distinct carrier names in first-seen order; dialog item indexes map straight into this list.
	 */
	private ArrayList<String> contain_airlines;
	/**
	 * null is what the last dialog item selects and is passed as-is to the adapter filter.
	 */
	private String airline_name = null;// 筛选属性-航空公司
	private int dialog_selected_index = 0;

	/**
	 * Passed unchanged to every flight query and to the return-leg screen.
	 */
	private String carrier = null;
	/**
	 * The outbound ticket comes from the extras on a BACK leg and is chosen in selectedTrip
	 * otherwise; the return ticket is set only on a BACK leg.
	 */
	private FlightTicket flight_go_trip = null,flight_back_trip = null;;

	// http request
	private SoapDataHandler_FlightTicket flight_query_handler,flight_back_trip_handler;
	private SoapDataHandler_NotifyTickets_ToServer notify_to_center_handler; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketslist_layout);
		init();
	}

	private void init() {
		titleView = (TextView) findViewById(R.id.title);
		Button msg_button = (Button) findViewById(R.id.head_right);
		msg_button.setBackgroundResource(R.drawable.shangzhixing_logo_icon);
		msg_button.setClickable(false);
		msg_button.setVisibility(View.GONE);
		
		left_btn_view = findViewById(R.id.btn_yesterday);
		middle_btn_view = (Button)findViewById(R.id.btn_today);
		right_btn_view = findViewById(R.id.btn_tomorrow);
		// current_view tracks which day button is highlighted, starting with the middle one.
		current_view = middle_btn_view;
		current_view.setSelected(true);

		ticketsListView = (ListView) findViewById(R.id.listView_bookingtickets);

		sort_start_time = (Button) findViewById(R.id.sortbtn_time);
		sort_price = (Button) findViewById(R.id.sortbtn_price);

		sort_airline = (Button) findViewById(R.id.btn_flycompany);

		initData();
		initHandler();
		// Must run before the performClick below, which needs both this listener and the adapter
		// built by initData.
		setListener();
		// 进入此界面默认全部排序(时间)
		sort_start_time.performClick();
	}

	/**
	 * The extras must hold both airports, the date used by the trip type and the "key_data_object"
	 * list, since updateAirlines walks that list.
	 */
	void initData() {
		Bundle bundle = getIntent().getExtras();
		carrier = bundle.getString(BUNDLE_KEY_AIRLINE);
		depDate = (Date) bundle.getSerializable(BUNDLE_KEY_DEP_DATE);
		desDate = (Date) bundle.getSerializable(BUNDLE_KEY_DES_DATE);
		depInfo = (AirportNameCode) bundle
				.getSerializable(BUNDLE_KEY_DEP_AIRPORT);
		desInfo = (AirportNameCode) bundle
				.getSerializable(BUNDLE_KEY_DES_AIRPORT);
		// Bundle.getInt yields 0 for a missing key, which is TRIP_TYPE_SINGLE.
		trip_type = bundle.getInt(BUNDLE_KEY_TRIP_TYPE);
		if(trip_type == TRIP_TYPE_BACK)
			flight_go_trip = (FlightTicket) bundle.getParcelable(BUNDLE_KEY_GO_TRIP);
		ArrayList<FlightTicket> flightList_array = bundle
				.getParcelableArrayList("key_data_object");

		// The return leg starts on the return date and the others on the departure date. shownDay is
		// a new Date, so stepping days leaves depDate and desDate unchanged.
		switch (trip_type) {
		case TRIP_TYPE_SINGLE:
			titleView.setText(depInfo.getNameShort()+"-"+desInfo.getNameShort());
			shownDay = new Date(depDate.getTime());
			break;
		case TRIP_TYPE_GO:
			titleView.setText("去程");
			shownDay = new Date(depDate.getTime());
			break;
		case TRIP_TYPE_BACK:
			titleView.setText("返程");
			shownDay = new Date(desDate.getTime());
			break;
		default:
			break;
		}
		middle_btn_view.setText(formater.format(shownDay));
		adapter = new TicketsList_Adapter(this, flightList_array);
		ticketsListView.setAdapter(adapter);
		// The adapter is told the trip type, so each row can be shown for the right kind of leg.
		adapter.setIsRound_type(trip_type);

		updateAirlines(flightList_array);
		 
	}

	/**
	 * set listeners for the date buttons, sort buttons, airline button and the list
	 */
	@Override
	protected void setListener() {
		super.setListener();
		left_btn_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//check whether date < depdate
				if(trip_type == TRIP_TYPE_BACK){
					// Stepping back is refused when the day before would be earlier than the
					// departure day on the return leg, or once the shown day is earlier than the
					// current time on other legs.
					if(formater.format(new Date(shownDay.getTime() - DateUtils.DAY_IN_MILLIS)).compareTo(formater.format(depDate))<0){
						Toast.makeText(TicketsListActivity.this, "航班日期不能小于出发日期",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}else if(shownDay.compareTo(new Date()) < 0){
					Toast.makeText(TicketsListActivity.this, "航班日期不能小于当前日期",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The new list arrives through flight_query_handler.onGetFight.
				shownDay = new Date(shownDay.getTime() - DateUtils.DAY_IN_MILLIS);
				middle_btn_view.setText(formater.format(shownDay));
				flight_query_handler.queryFlightAndTickets(depInfo.getCode(),
						desInfo.getCode(), carrier, shownDay);	
			}
		});
		middle_btn_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves the highlight to the tapped day button and makes sure the list is visible.
				current_view.setSelected(false);
				current_view = v;
				current_view.setSelected(true);
				ticketsListView.setVisibility(View.VISIBLE);
			}
		});
		right_btn_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stepping forward has no limit, and the list refreshes asynchronously just as
				// with the left button.
				shownDay = new Date(shownDay.getTime() + DateUtils.DAY_IN_MILLIS);
				middle_btn_view.setText(formater.format(shownDay));
				flight_query_handler.queryFlightAndTickets(depInfo.getCode(),
						desInfo.getCode(), carrier, shownDay);				
			}
		});

		sort_start_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: the first call, from init, finds the flag true, so it shows the up
				// icon, sorts ascending and clears the flag. The next click shows the down icon
				// and sorts descending.
				sort_start_time.setSelected(true);
				sort_price.setSelected(false);
				sort_price
						.setCompoundDrawablesWithIntrinsicBounds(null,
								null, null, null);
				if (sort_start_time_isDes) {				
					sort_start_time.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.icon_up, 0);
					sort_start_time_isDes = false;
					comparator = comparator_time;
				} else {					
					sort_start_time
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.icon_down, 0);
					sort_start_time_isDes = true;
					comparator = comparator_time_des;
				}
				// The adapter's full list is sorted in place, and the airline filter is then
				// reapplied so the visible subset follows the new order.
				Collections.sort(adapter.getOriginalList(), comparator);
				adapter.getFilter().filter(airline_name);
			}
		});

		sort_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sort_start_time.setSelected(false);
				sort_price.setSelected(true);
				sort_start_time
						.setCompoundDrawablesWithIntrinsicBounds(null,
								null, null, null);
				if (sort_price_isDes) {
					sort_price.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.icon_up, 0);
					comparator = comparator_price;
					sort_price_isDes = false;
				} else {				
					sort_price.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.icon_down, 0);
					comparator = comparator_price_des;
					sort_price_isDes = true;
				}

				// Same as the time sort: sort the full list, then refilter with the current
				// carrier.
				Collections.sort(adapter.getOriginalList(), comparator);
				adapter.getFilter().filter(airline_name);				

			}
		});

		sort_airline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// contain_airlines is rebuilt by updateAirlines on every list load, so it is set
				// before any click. An empty list only shows a toast.
				if(contain_airlines.size() == 0){
					Toast.makeText(TicketsListActivity.this, "没有可以选择的航空公司", Toast.LENGTH_SHORT).show();
				}else{
					dialog_airline.show();
				}

			}
		});

		ticketsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TicketsListActivity.this, FlightAndTickets_Detail.class);
				intent.putExtra("start_port_shortname", depInfo.getNameShort());
				intent.putExtra("end_port_shortname", desInfo.getNameShort());
				// The detail screen only distinguishes one-way from round trip, so both GO and
				// BACK map to round.
				intent.putExtra("orRound", trip_type == TRIP_TYPE_SINGLE?FlightAndTickets_Detail.TRIP_TYPE_SINGLE: FlightAndTickets_Detail.TRIP_TYPE_ROUND);
				FlightTicket flight = (FlightTicket)parent.getItemAtPosition(position);
				intent.putExtra("key_data_object", flight);
				// The chosen ticket returns through onActivityResult as "detail_had_selected".
				startActivityForResult(intent, REQUEST_CODE_ROUND);				
			}		
			
		});

	}

	private void initHandler() {
		flight_query_handler = new SoapDataHandler_FlightTicket(this){
			@Override
			protected void onGetFight(ArrayList<FlightTicket> flightList) {
				// The new day's list replaces the adapter data. It is sorted with whichever
				// comparator the last sort click chose, then filtered by the kept airline_name,
				// and the carrier dialog is rebuilt for the new list.
				adapter.updateListData(flightList);
				Collections.sort(adapter.getOriginalList(), comparator);
				adapter.getFilter().filter(airline_name);
				updateAirlines(flightList);
			};
		};
		flight_back_trip_handler = new SoapDataHandler_FlightTicket(this){
			@Override
			protected void onGetFight(ArrayList<FlightTicket> flightList) {
				// Opens this screen again for the return leg, carrying the chosen outbound ticket
				// so both can be sent together. The return leg flies from the arrival airport back.
				Intent intent = new Intent(mContext,
						TicketsListActivity.class);
				intent.putExtra(BUNDLE_KEY_AIRLINE, carrier);
				// The current outbound day becomes the next screen's departure date, which bounds
				// how far back its left button can go.
				intent.putExtra(BUNDLE_KEY_DEP_DATE, shownDay);
				intent.putExtra(BUNDLE_KEY_DES_DATE, desDate);
				// Airports are swapped because the return flight leaves from the outbound
				// destination.
				intent.putExtra(BUNDLE_KEY_DEP_AIRPORT, desInfo);
				intent.putExtra(BUNDLE_KEY_DES_AIRPORT, depInfo);
				intent.putExtra(BUNDLE_KEY_TRIP_TYPE,
						TicketsListActivity.TRIP_TYPE_BACK);
				intent.putExtra(BUNDLE_KEY_GO_TRIP, flight_go_trip);
				// The list was already fetched for desDate, so the next screen opens filled.
				intent.putParcelableArrayListExtra("key_data_object", flightList);
				startActivity(intent);
			};
		};
		notify_to_center_handler = new SoapDataHandler_NotifyTickets_ToServer(this);
	}

	/**
	 * Collects carrier names without duplicates, keeping first-seen order, and rebuilds the dialog
	 * with an extra "no limit" item at the end. Example: carriers A, B, A give [A, B], dialog
	 * items A, B and the extra item at index 2, which is preselected. When no carriers are found,
	 * the button is hidden and the old dialog is kept.
	 */
	private void updateAirlines(ArrayList<FlightTicket> flightList) {
		contain_airlines = new ArrayList<String>();
		HashSet<String> hashSet = new HashSet<String>();
		for(int i=0; i<flightList.size(); i++){
			FlightTicket flight = flightList.get(i);
			if(!hashSet.contains(flight.getCarrierName())){
				hashSet.add(flight.getCarrierName());
				contain_airlines.add(flight.getCarrierName());
			}
		}
		if (contain_airlines!= null && contain_airlines.size()!= 0) {
			sort_airline.setVisibility(View.VISIBLE);
			// last item means no airline filter
			String[] catainAirline = new String[contain_airlines.size()+1];
			for (int i = 0; i < contain_airlines.size(); i++) {
				catainAirline[i] = contain_airlines.get(i);
			}
			catainAirline[contain_airlines.size()] = "不限航空公司";
			// The preselection points at the extra last item.
			dialog_selected_index = contain_airlines.size();
			dialog_airline = new AlertDialog.Builder(this).setTitle("航空公司")
					.setSingleChoiceItems(catainAirline, dialog_selected_index,
							dialogClickListener).create();
		}else{
			sort_airline.setVisibility(View.GONE);
		}
	}

	/**
	 * which equal to contain_airlines.size() is the extra last item and clears the filter to null.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog_selected_index = which;
			if(which < contain_airlines.size()){				
				airline_name = contain_airlines.get(which);
			}else{
				airline_name = null;
			}
			adapter.getFilter().filter(airline_name);
			dialog_airline.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ROUND && resultCode == RESULT_OK) {
			selectedTrip((FlightTicket) data
					.getParcelableExtra("detail_had_selected"));
		}
	}

	/**
	 * On a GO leg the ticket is stored and the return leg is queried, which opens the next screen.
	 * On other legs, one ticket (one-way) or the outbound then return tickets (BACK) are sent in
	 * order.
	 */
	public void selectedTrip(FlightTicket flightTicket) {
		// On a GO leg, desDate is raised to shownDay when the outbound day is later, so the return
		// query never asks for an earlier day.
		if (trip_type == TRIP_TYPE_GO) {
			flight_go_trip = flightTicket;
			// The return day may not precede the chosen outbound day.
			if (shownDay.after(desDate))
				desDate = new Date(shownDay.getTime());
			// 从去程跳起来的
			flight_back_trip_handler.queryFlightAndTickets(desInfo.getCode(), depInfo.getCode(), carrier, desDate);
		} else {
			ArrayList<FlightTicket> selectedTickets = new ArrayList<FlightTicket>();
			if(trip_type == TRIP_TYPE_SINGLE){
				flight_go_trip = flightTicket;
				selectedTickets.add(flight_go_trip);					
			}else{
				flight_back_trip = flightTicket;
				selectedTickets.add(flight_go_trip);
				selectedTickets.add(flight_back_trip);
			}
			// 回程 or 单程票生成
			notify_to_center_handler.notifyToCenter(selectedTickets);

		}
	}

	/**
	 * Orders by lowest price, highest first. The double difference is mapped by sign instead of
	 * cast, because a difference such as 0.5 cast to int would become 0 and be treated as equal.
	 */
	class FlightComparator_price_Des implements Comparator<FlightTicket> {

		@Override
		public int compare(FlightTicket lhs, FlightTicket rhs) {
			double result_float = lhs.getLowestPrice() - rhs.getLowestPrice();
			int result;
			if (result_float > 0)
				result = -1;
			else if (result_float == 0)
				result = 0;
			else
				result = 1;
			return result;
		}
	}

	/**
	 * Same sign mapping as above but ascending, so a ticket whose lowest price is 0.5 cheaper gets
	 * -1 and comes first.
	 */
	class FlightComparator_price implements Comparator<FlightTicket> {

		@Override
		public int compare(FlightTicket lhs, FlightTicket rhs) {
			double result_float = lhs.getLowestPrice() - rhs.getLowestPrice();
			int result;
			if (result_float > 0)
				result = 1;
			else if (result_float == 0)
				result = 0;
			else
				result = -1;
			return result;
		}
	}

	/**
	 * Arguments are swapped in compareTo, so later departures come first.
	 */
	class FlightComparator_time_Des implements Comparator<FlightTicket> {

		@Override
		public int compare(FlightTicket lhs, FlightTicket rhs) {
			return rhs.getDepartureTime().compareTo(lhs.getDepartureTime());
		}

	}

	/**
	 * Earlier departures come first, by the departure time's natural ordering.
	 */
	class FlightComparator_time implements Comparator<FlightTicket> {

		@Override
		public int compare(FlightTicket lhs, FlightTicket rhs) {
			return lhs.getDepartureTime().compareTo(rhs.getDepartureTime());
		}

	}

}
