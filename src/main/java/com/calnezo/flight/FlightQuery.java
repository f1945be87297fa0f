/*
 * Runs a flight lookup screen with three panels: search by flight number, search by departure and
 * arrival airport plus date, and a list of subscribed flights. Three selector buttons switch which
 * panel is visible, and btn_current records the selected one. Subscribed flights are fetched over
 * SOAP and written to a local database, and the list adapter is rebuilt from that database, not
 * from the network result. Flight searches go through flightInfoHandler, whose callbacks store
 * results in the static flightEntityList and open a list or detail activity. Airport and date
 * picks return through onActivityResult, and a receiver created in onStart reloads subscriptions
 * when they change.
 */
package com.calnezo.flight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.FlightSubscribeList_Adapter;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_FlightInfo;
import com.comm.SoapDataHandler_FocusList;
import com.comm.SoapDataHandler_SingleRequest;
import com.beldania.Index_Retrieve_Activity;
import com.brivono.GetAirportCodeByNet;
import com.calnetra.GetDataBySoap;
import com.util.CalendarActivity;
import com.util.Custom_Date_View;
import com.util.Custom_EditText;
import com.util.ElasticListView;
import com.util.dal.DataBase_Subscribe_Flight;
import com.xml.entity.AirportNameCode;
import com.xml.entity.FlightEntity;
import com.xml.entity.ThreeNodeEntity;
import com.xml.parser.FlightListParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import ly.count.android.api.Countly;

import org.ksoap2.serialization.SoapObject;

/**
 * Extends the base title activity and overrides its setListener, calling the base version with
 * true before wiring this screen's own listeners.
 */
public class FlightQuery extends Head_Title_Activity {
	/******* Filed *******/

	private View btn_subscribe, btn_location, btn_line_num, btn_location_query;
	/**
	 * These two panels and layout_subscribe are switched by the three selector buttons, which show
	 * one panel and hide the other two.
	 */
	private View layout_num, layout_location;
	/**
	 * Pull-to-refresh list of subscribed flights; a refresh re-fetches subscriptions from the
	 * server.
	 */
	private ElasticListView layout_subscribe; // for subscribe flight expand
	private EditText edt_num;
	/**
	 * edt_location is set to whichever of edt_start or edt_end was clicked last, so
	 * onActivityResult knows which field the picked airport belongs to.
	 */
	private Custom_EditText edt_start, edt_end, edt_location;
	private Custom_Date_View edt_flight_date_location;
	/**
	 * The location query sends the codes held in these entities, not the text shown in edt_start
	 * and edt_end.
	 */
	private AirportNameCode depInfo, desInfo;

	// base data object
	private View btn_current;
	private Context mContext;
	/**
	 * Static, so it is shared by every instance; each query replaces it and onDestroy clears and
	 * nulls it.
	 */
	public static ArrayList<FlightEntity> flightEntityList = null; // for pass
																	// data to
																	// next
																	// activity
	private Date currentDay;
	/**
	 * The request codes tell onActivityResult whether an airport pick or a date pick came back.
	 */
	private final int REQUEST_CODE_LOCATION_SELECT = 2;
	private final int REQUEST_CODE_DATE_SELECT = 3;

	/**
	 * Looks up an airport entity that pre-fills the departure field when the screen opens.
	 */
	private GetAirportCodeByNet airportCodeByNet;
	/**
	 * Hint overlay shown on the subscribe panel until it is marked read; a touch anywhere or the
	 * back key dismisses it and marks it read.
	 */
	private ImageView img_subscribe_toast;

	// broadcast for subscribe changed
	private SubscribeChanged_BroadcaseReceiver subscribeChanged_BroadcaseReceiver;

	// handler
	private SoapDataHandler_SingleRequest flightSubscribeHandler;
	/**
	 * Syncs subscriptions with the server; its response is not parsed and success does nothing.
	 */
	private SoapDataHandler_SingleRequest flightSubscribeSynchHandler;
	private SoapDataHandler_FlightInfo flightInfoHandler;

	/**
	 * Holds the last parsed subscription list, which is written to the database before the view
	 * reloads.
	 */
	private ArrayList<FlightEntity> subscribeFlightList = new ArrayList<FlightEntity>();
	private final String TAG = FlightQuery.class.getSimpleName();

	/***************************** Method ******************************/

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because init looks up every view with findViewById.
		setContentView(R.layout.detail_flight_query);

		mContext = this;
		// for update current location
		init();

		// Records an analytics event on every creation of this screen.
		Countly.sharedInstance().recordEvent("Flight Dynamics", 1);
	}

	// init elements
	private void init() {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.title_flight_query);

		btn_subscribe = findViewById(R.id.btn_subscribed);
		btn_line_num = findViewById(R.id.btn_line_num);
		btn_location = findViewById(R.id.btn_location);
		img_subscribe_toast = (ImageView) findViewById(R.id.img_subscribe_toast);
		layout_subscribe = (ElasticListView) findViewById(R.id.layout_subscribe);

		layout_num = findViewById(R.id.layout_flight_number);
		layout_location = findViewById(R.id.layout_flight_location);

		edt_num = (EditText) findViewById(R.id.edt_number);
		edt_start = (Custom_EditText) findViewById(R.id.edt_start);
		edt_end = (Custom_EditText) findViewById(R.id.edt_end);
		edt_flight_date_location = (Custom_Date_View) findViewById(R.id.flight_date_location);
		btn_location_query = findViewById(R.id.btn_location_query);

		airportCodeByNet = new GetAirportCodeByNet();
		airportCodeByNet.getAirport(FlightQuery.this,
				new GetAirportCodeByNet.GetAirportCallBack() {
					@Override
					public void onCompleteRequest(AirportNameCode entity) {
						// Fills departure only when a result came back and the field is still
						// empty, so a value the user has already entered is kept.
						if (entity != null
								&& edt_start.getContent().equals("")) {
							depInfo = entity;
							edt_start.setContent(entity.getNameShort());
						}
					}

				});

		// configure listview
		// add listener
		layout_subscribe
				.setonRefreshListener(new ElasticListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull-refresh always re-fetches subscriptions; the server sync runs
						// only for a logged-in user.
						flightSubscribeHandler.process(false);

						if (POA_UserInfo.isLogin(mContext)) {
							flightSubscribeSynchHandler.process(false);
						}
					}
				});
		// Starts with an empty adapter so the list is valid before any data is loaded.
		FlightSubscribeList_Adapter adpter = new FlightSubscribeList_Adapter(
				mContext, new ArrayList<FlightEntity>());
		layout_subscribe.setAdapter(adpter);

		// get current date
		currentDay = new Date();

		// init handler
		initHandler();

		// add listener
		setListener();

		// for current date display
		updateDisplay();

		// get old record
		DataBase_Subscribe_Flight db = new DataBase_Subscribe_Flight(mContext);
		// Stored subscriptions decide the first panel: the subscribe list if any records exist,
		// otherwise location search.
		ArrayList<FlightEntity> subscribe_list = db.getFlightListRecord();
		db.close();
		if (subscribe_list.size() != 0) {
			btn_current = btn_subscribe;
			setFlightSubscribeData();
		} else {
			// set location as default selected
			btn_current = btn_location;
		}
		// performClick runs the chosen button's listener, which sets panel visibility, so
		// setListener must already have run; that listener deselects and reselects btn_current,
		// leaving it selected.
		btn_current.setSelected(true);
		btn_current.performClick();
	}

	// init all soap handler
	private void initHandler() {
		// query subscribe flight info
		flightSubscribeHandler = new SoapDataHandler_SingleRequest(
				FlightQuery.this) {

			@Override
			public Map<String, Object> getSoapData() {
				// Subscriptions are requested by the user's phone number and device ID.
				String phoneNum = POA_UserInfo.getPhoneNum(mContext);

				// the same id FlightDynamic subscribes with
				String deviceId = POA_UserInfo.getDeviceId(mContext);
				return GetDataBySoap.GetSubscribeFlight(phoneNum, deviceId);
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				// Stores the parsed map in parse_Result as well as returning it, because
				// onSoapDataSuccess reads the count and list from that field.
				return parse_Result = new FlightListParser()
						.parse((SoapObject) parserContent);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// After the base handling, the refresh indicator is stopped whatever the request
				// outcome.
				layout_subscribe.onRefreshComplete();
			}

			@Override
			protected void onSoapDataSuccess() {
				// The old list is cleared first, so when total_count is 0 a toast is shown and an
				// empty list overwrites the database, dropping stale entries.
				int count = (Integer) parse_Result.get("total_count");

				if (subscribeFlightList != null)
					subscribeFlightList.clear();
				if (count == 0) {
					Toast.makeText(mContext, "无航班动态订阅", Toast.LENGTH_SHORT)
							.show();
				} else {
					subscribeFlightList = (ArrayList<FlightEntity>) parse_Result
							.get("result");
				}

				// The server list replaces the database contents, and setFlightSubscribeData then
				// reads them back to rebuild the adapter.
				DataBase_Subscribe_Flight db = new DataBase_Subscribe_Flight(
						mContext);
				db.updateFlightList(subscribeFlightList);
				db.close();

				// view
				setFlightSubscribeData();
			}
		};

		// sync flight info with server
		flightSubscribeSynchHandler = new SoapDataHandler_SingleRequest(
				FlightQuery.this) {

			@Override
			public Map<String, Object> getSoapData() {
				String phoneNum = POA_UserInfo.getPhoneNum(mContext);

				String deviceId = POA_UserInfo.getDeviceId(mContext);

				return GetDataBySoap.SynchUserSubscribeFlight(phoneNum, deviceId);
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				// Returns null because the sync response needs no parsing.
				return null;
			}

			@Override
			protected void onSoapDataSuccess() {
			}
		};

		// query flight by flight NO or location
		flightInfoHandler = new SoapDataHandler_FlightInfo(FlightQuery.this) {

			@SuppressWarnings("unchecked")
			@Override
			public void handleQueryByFlightNo(
					ArrayList<FlightEntity> flightEntities) {
				// for local search
				if (flightEntityList != null)
					flightEntityList.clear();
				// Replaces the shared static list with this query's results.
				flightEntityList = flightEntities;
				
				int size = flightEntities.size();
				
				// More than one match opens FlightList titled with the typed flight number;
				// otherwise FlightDynamic opens with the first entity.
				if (size > 1) {
					Intent flightList = new Intent(mContext, FlightList.class);
					flightList.putExtra("key_data_object", edt_num
							.getText().toString());
					startActivity(flightList);
				} else {
					Intent detail = new Intent(mContext, FlightDynamic.class);
					detail.putExtra("key_data_object",
							flightEntities.get(0));
					String date_result = (String) parse_Result
							.get("query_date");
					startActivity(detail);
				}

			}

			@Override
			public void handleQueryByFlightLocation(
					ArrayList<FlightEntity> flightEntities) {
				if (flightEntityList != null)
					flightEntityList.clear();
				flightEntityList = flightEntities;
				// A location query always opens the list, titled with both place names joined by a
				// space, such as the departure name, a space, then the arrival name.
				Intent flightList = new Intent(mContext, FlightList.class);
				flightList.putExtra("key_data_object", edt_start
						.getContent()
						+ " "
						+ edt_end.getContent());
				startActivity(flightList);
			}
		};
	}

	// update list view adapter
	@SuppressWarnings("unchecked")
	private void setFlightSubscribeData() {
		// load db
		DataBase_Subscribe_Flight db = new DataBase_Subscribe_Flight(mContext);
		// Reads the list from the database each time, so the view shows what was last stored,
		// whether it came from the server or a local change.
		ArrayList<FlightEntity> flightList = db.getFlightListRecord();
		db.close();

		FlightSubscribeList_Adapter adpter = new FlightSubscribeList_Adapter(
				mContext, flightList);
		layout_subscribe.setAdapter(adpter);

		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List rows are wrapper objects; a row whose wrapped entity is null does nothing
				// when tapped.
				FlightSubscribeList_Adapter.CapsureFlightEntity entity = (FlightSubscribeList_Adapter.CapsureFlightEntity) parent
						.getItemAtPosition(position);
				if (entity.entity != null) {
					Intent detail = new Intent(mContext, FlightDynamic.class);
					detail.putExtra("key_data_object", entity.entity);
					startActivity(detail);
				}
			}
		};
		layout_subscribe.setOnItemClickListener(clickListener);
	}

	// selected true for leave
	private void hideInputMethod(boolean isLeave) {
		// Hides the keyboard only when isLeave is true; the flight-number panel passes false so
		// typing can go on. Any exception from the input manager is swallowed.
		if (isLeave) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_num.getWindowToken(), 0); // 强制隐藏键盘
			} catch (Exception e) {
			}
		}
	}

	// override base class method
	@Override
	protected void setListener() {
		// Base listener wiring runs first, then this screen's own listeners are added.
		super.setListener(true);

		edt_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared while the field has focus and restored when it loses focus.
				if (hasFocus) {
					edt_num.setHint("");
				} else {
					edt_num.setHint(R.string.text_hint_flight_no);
				}
			}
		});

		// hide toast
		img_subscribe_toast.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				POA_UserInfo.setSubscribeToastToRead(mContext);
				img_subscribe_toast.setVisibility(View.GONE);
				// Returning true consumes the touch so it goes no further.
				return true;
			}
		});

		// add listener
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moves focus to the touched field and returns false, so the click listener still
				// runs.
				v.requestFocus();
				return false;
			}
		};
		edt_start.setOnTouchListener(touchListener);
		edt_end.setOnTouchListener(touchListener);
		// edt_start, edt_end
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers which field started the pick, for use in onActivityResult.
				edt_location = (Custom_EditText) v;

				Intent intent = new Intent(mContext,
						Index_Retrieve_Activity.class);
				intent.putExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_AIRPORT);

				// get current StartText
				String from_location = edt_start.getContent();
				String to_location = edt_end.getContent();
				// Passes the names already chosen, skipping empty fields, so the list holds zero,
				// one or two names.
				ArrayList<String> nameFocus = new ArrayList<String>();
				if (!from_location.equals(""))
					nameFocus.add(from_location);
				if (!to_location.equals(""))
					nameFocus.add(to_location);
				intent.putExtra("key_data_object", nameFocus);

				// for location info result
				startActivityForResult(intent, REQUEST_CODE_LOCATION_SELECT);
			}

		};
		edt_start.setOnClickListener(onClickListener);
		edt_end.setOnClickListener(onClickListener);

		// for flight number
		btn_line_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same switch pattern as the other selector buttons: show one panel, hide two, and
				// move the selected state to this button.
				layout_location.setVisibility(View.GONE);
				layout_subscribe.setVisibility(View.GONE);
				layout_num.setVisibility(View.VISIBLE);

				// for hide input method
				hideInputMethod(false);

				// for dynamic change view
				btn_current.setSelected(false);
				btn_current = btn_line_num;
				btn_current.setSelected(true);
			}
		});

		// for location
		btn_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records an analytics event each time the location panel is chosen.
				Countly.sharedInstance().recordEvent("Flight Query", 1);

				layout_num.setVisibility(View.GONE);
				layout_subscribe.setVisibility(View.GONE);
				layout_location.setVisibility(View.VISIBLE);

				// for hide input method
				hideInputMethod(true);

				// for dynamic change view
				btn_current.setSelected(false);
				btn_current = btn_location;
				btn_current.setSelected(true);
			}
		});

		// for flight subscribe
		btn_subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Countly.sharedInstance().recordEvent("My Attention", 1);

				layout_num.setVisibility(View.GONE);
				layout_location.setVisibility(View.GONE);
				layout_subscribe.setVisibility(View.VISIBLE);

				// for hide input method
				hideInputMethod(true);

				// for dynamic change view
				btn_current.setSelected(false);
				btn_current = btn_subscribe;
				btn_current.setSelected(true);

				// for check is or not show toast hint
				if (!POA_UserInfo.isReadSubscribeToast(mContext))
					img_subscribe_toast.setVisibility(View.VISIBLE);
			}
		});

		// for date picker
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the calendar opens without a preselected date, unlike a click,
				// which passes currentDay.
				if (hasFocus) {
					Intent intent = new Intent(mContext, CalendarActivity.class);
					startActivityForResult(intent, REQUEST_CODE_DATE_SELECT);
				}
			}
		};
		edt_flight_date_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CalendarActivity.class);
				intent.putExtra("bundle_key_selected_date", currentDay);
				startActivityForResult(intent, REQUEST_CODE_DATE_SELECT);

			}
		});
		edt_flight_date_location.setOnFocusChangeListener(focusChangeListener);

		// query by flight number or location
		btn_location_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// get flight number
				String flightNo = edt_num.getText().toString();
				// A flight number takes precedence: if one is typed, the query is by number even
				// when both airports are filled.
				if (!flightNo.equals("")) {
					flightInfoHandler.queryFlightByFlightNo(flightNo,
							currentDay);
				} else {
					String departure = edt_start.getContent();
					String arrival = edt_end.getContent();
					// A location search needs both departure and arrival; if either is empty a
					// toast is shown and nothing is sent.
					if (departure.equals("") || arrival.equals("")) {
						Toast.makeText(mContext, "航班号或出发地，到达地不可为空！",
								Toast.LENGTH_SHORT).show();
					} else {
						// Sends the airport codes from the picked entities, with currentDay as the
						// flight date.
						flightInfoHandler.queryFlightByLocation(depInfo.getCode(), desInfo.getCode(),
								currentDay);
					}
				}
			}
		});
	}

	// when activity start
	@Override
	protected void onStart() {
		super.onStart();
		
		// Created once; its constructor registers it with the application context.
		if (subscribeChanged_BroadcaseReceiver == null)
			subscribeChanged_BroadcaseReceiver = new SubscribeChanged_BroadcaseReceiver(
					this);
	}

	// hide toast
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch on the screen first dismisses a visible hint, then normal dispatch continues.
		if (img_subscribe_toast.isShown()) {
			POA_UserInfo.setSubscribeToastToRead(mContext);
			img_subscribe_toast.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(ev);
	}

	// add menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Delete and refresh are added only while the subscribe panel is showing.
		if (layout_subscribe.isShown()) {
			// set menu
			menu.add(Menu.NONE, MENU_ITEM_DELETE, 0, "删除").setIcon(R.drawable.menu_icon_delete);
			menu.add(Menu.NONE, MENU_ITEM_REFRESH, 1, "刷新").setIcon(R.drawable.menu_icon_refresh);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions here apply only while the subscribe panel is visible; everything else goes
		// to the base class.
		if (layout_subscribe.isShown()) {
			switch (item.getItemId()) {
			case MENU_ITEM_DELETE:
				Intent intent = new Intent(this, FlightDelete.class);
				startActivity(intent);
				break;
			case MENU_ITEM_REFRESH:
				// Re-fetches subscriptions from the server, then the success callback rebuilds the
				// list.
				flightSubscribeHandler.process(true);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateDisplay() {
		// Shows currentDay in the date view; runs at startup and after each date pick.
		edt_flight_date_location.setDate(currentDay);
	}

	// for selected location or date
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// get result and position
		if (resultCode == RESULT_OK) {
			// Cancelled picks return a result other than RESULT_OK and change nothing.
			if (requestCode == REQUEST_CODE_LOCATION_SELECT) {
				ThreeNodeEntity entity = (ThreeNodeEntity) data
						.getSerializableExtra("key_data_object");				
				// The picked entity is stored as departure or destination according to which field
				// was clicked, then its short name is shown there.
				if (edt_location.equals(edt_start))
					depInfo = (AirportNameCode) entity;
				else
					desInfo = (AirportNameCode) entity;
				
				edt_location.setContent(entity.getNameShort());
			} else if (requestCode == REQUEST_CODE_DATE_SELECT) {
				// Replaces the query date and refreshes the date display.
				currentDay = (Date) data
						.getSerializableExtra("key_data_object");
				updateDisplay();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back dismisses a visible hint and consumes the key; otherwise back and all other
			// keys get default handling.
			if (img_subscribe_toast.isShown()) {
				POA_UserInfo.setSubscribeToastToRead(mContext);
				img_subscribe_toast.setVisibility(View.GONE);
				flag = true;
			} else
				flag = super.onKeyDown(keyCode, event);
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Clears and drops the static result list so it does not outlive this screen.
		if (flightEntityList != null)
			flightEntityList.clear();
		flightEntityList = null;
		// Unregisters through the application context, the same context the receiver was
		// registered with.
		subscribeChanged_BroadcaseReceiver.unregister(this);
		super.onDestroy();
	}

	/**************************** Class **********************/
	// reloads subscribed flights when the subscription changes
	public class SubscribeChanged_BroadcaseReceiver extends BroadcastReceiver {

		/**
		 * Registers itself on construction for the subscription-changed action, using the
		 * application context.
		 */
		public SubscribeChanged_BroadcaseReceiver(Context context) {
			IntentFilter filter = new IntentFilter(
					"filter_flight_subscribe_changed");
			context.getApplicationContext().registerReceiver(this, filter);
		}

		public void unregister(Context context) {
			context.getApplicationContext().unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent
					.getStringExtra("key_data_object");
			// The subscribe_new_flight type triggers a server fetch; any other or missing type
			// only reloads the list from the database.
			if (type != null && type.equals("subscribe_new_flight")) {
				flightSubscribeHandler.process(false);
			} else
				setFlightSubscribeData();
		}
	}
}
