/*
 * Lets the user pick the passengers for the flight tickets passed in the launching intent and
 * shows a live price breakdown, or, in manage mode, just lists, adds and edits the user's saved
 * passengers. init reads the mode and tickets, wires the listeners, builds the SOAP handlers and
 * then requests the passenger list. When the list arrives, the success callback builds the adapter
 * and attaches the item click listener. Selection changes, edit results and the initial load all
 * go through updatePriceData, which rewrites totalPrice. The two order buttons validate the
 * selection before handing off to FlightTicketDispatch or notifying the server.
 */
package com.cyleza.passenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_NotifyTickets_ToServer;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.cyleza.passenger.Passenger_Adapter.OnPassengerSelectedChangedListener;
import com.cyleza.passenger.TicketPriceCalculatorActivity.TicketPriceInfo;
import com.util.ListView_Help;
import com.xml.entity.FlightTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SelectPassengerActivity extends Activity {

	/**
	 * Intent extra read in init; when it is absent the screen opens in select mode.
	 */
	public static final String BUNDLE_KEY_MODE = "bundle_key_mod";

	public static final int TYPE_PASSENGER_SELECT = 1;// 联系人选择模式
	public static final int TYPE_PASSENGER_MANAGER = 2;// 联系人管理模式

	private final static int TYPE_SINGLE_TRIP = 1;

	private final static int TYPE_ROUND_TRIP = 2;

	/**
	 * Shared by the add and edit launches; onActivityResult tells them apart by the type extra
	 * that EditPassengerActivity returns.
	 */
	private final static int EDIT_PASSENGER_REQUEST_CODE = 1;

	private Context context;
	/**
	 * Derived in init from the ticket count: exactly one ticket means single trip, any other count
	 * means round trip.
	 */
	private int trip_type = TYPE_SINGLE_TRIP;
	private int passenger_mode = TYPE_PASSENGER_SELECT;
	/**
	 * Last total computed by updatePriceData; the online button forwards it to
	 * FlightTicketDispatch, so it must be current before that click.
	 */
	private double totalPrice = 0;

	private View layout_add;
	private ListView listView;// 联系人列表
	private TextView tv_list_empty;// 列表为空的时候提示

	// 计算价格相关
	private View layout_price;
	private View layout_passenger_empty;
	private View layout_trip_go;
	private View layout_go_adult;
	private View layout_go_child;
	private TextView tv_adult_price_go;
	private TextView tv_adult_total_go;
	private TextView tv_child_price_go;
	private TextView tv_child_total_go;
	private View layout_trip_back;
	private View layout_back_adult;
	private View layout_back_child;
	private TextView tv_adult_price_back;
	private TextView tv_adult_total_back;
	private TextView tv_child_price_back;
	private TextView tv_child_total_back;

	private TextView tv_total;
	/**
	 * Entry 0 is read as the outbound leg and entry 1 as the return leg, both here and in
	 * checkPassenger.
	 */
	private ArrayList<TicketPriceInfo> adultPriceInfo;
	private ArrayList<TicketPriceInfo> childPriceInfo;

	private View layout_operate;
	private View btn_online;
	private View btn_phone;

	private List<PassengerEntity> listData = null;
	private Passenger_Adapter adapter;
	private Passenger_Adapter.OnPassengerSelectedChangedListener passengerSelectedChangedListener;
	private ArrayList<FlightTicket> flightTicketInfos;
	/**
	 * Created in initHandler, so init must call initHandler before calling process on it.
	 */
	private SoapDataHandler_SingleRequest getPassenger;
	private SoapDataHandler_NotifyTickets_ToServer notify_to_center_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_passenger);
		// Kept so the anonymous listeners and the dialogs below can reach the activity.
		context = this;
		init();
	}

	private void init() {
		layout_add = findViewById(R.id.layout_add);
		tv_list_empty = (TextView) findViewById(R.id.tv_list_empty);
		listView = (ListView) findViewById(R.id.list);

		// 计算机票价格相关
		layout_price = findViewById(R.id.layout_price);
		layout_passenger_empty = findViewById(R.id.layout_passengers_empty);
		layout_trip_go = findViewById(R.id.layout_go_trip);
		layout_go_adult = findViewById(R.id.layout_go_adult);
		layout_go_child = findViewById(R.id.layout_go_child);
		tv_adult_price_go = (TextView) findViewById(R.id.tv_adult_price_go);
		tv_adult_total_go = (TextView) findViewById(R.id.tv_adult_total_go);
		tv_child_price_go = (TextView) findViewById(R.id.tv_child_price_go);
		tv_child_total_go = (TextView) findViewById(R.id.tv_child_total_go);
		layout_trip_back = findViewById(R.id.layout_back_trip);
		layout_back_adult = findViewById(R.id.layout_back_adult);
		layout_back_child = findViewById(R.id.layout_back_child);
		tv_adult_price_back = (TextView) findViewById(R.id.tv_adult_price_back);
		tv_adult_total_back = (TextView) findViewById(R.id.tv_adult_total_back);
		tv_child_price_back = (TextView) findViewById(R.id.tv_child_price_back);
		tv_child_total_back = (TextView) findViewById(R.id.tv_child_total_back);
		tv_total = (TextView) findViewById(R.id.tv_total);

		// 底部操作栏
		layout_operate = findViewById(R.id.layout_operate);
		btn_online = findViewById(R.id.btn_online);
		btn_phone = findViewById(R.id.btn_phone);

		// 显示模式，只能选择还是只能管理。
		passenger_mode = getIntent().getIntExtra(BUNDLE_KEY_MODE,
				TYPE_PASSENGER_SELECT);
		TextView title = (TextView) findViewById(R.id.title);
		// Any mode value other than select gets the manage title.
		title.setText(passenger_mode == TYPE_PASSENGER_SELECT ? "选择乘机人" : "管理乘机人");

		// 列表为空的时候提示
		listView.setEmptyView(tv_list_empty);

		if (passenger_mode == TYPE_PASSENGER_SELECT) {
			// 获取机票列表信息， 用于计算机票价格
			Intent intent = getIntent();
			flightTicketInfos = intent
					.getParcelableArrayListExtra("key_data_object");
			// Select mode cannot price without tickets, so a toast is shown and creation is
			// aborted with an exception.
			if (flightTicketInfos == null) {
				Toast.makeText(context, "无机票信息", Toast.LENGTH_SHORT).show();
				throw new RuntimeException("无机票信息");
			}

			if (flightTicketInfos.size() == 1)
				trip_type = TYPE_SINGLE_TRIP;
			else {
				trip_type = TYPE_ROUND_TRIP;
			}

			// 计算机票价格
			adultPriceInfo = TicketPriceCalculatorActivity
					.getAdultTicketPriceInfo(flightTicketInfos);
			// Per-leg price lists are computed once here and reused on every selection change.
			childPriceInfo = TicketPriceCalculatorActivity
					.getChildrenTicketPriceInfo(flightTicketInfos);

			// Only select mode gets a listener; in manage mode the field stays null and the
			// adapter is built in browse mode.
			passengerSelectedChangedListener = new OnPassengerSelectedChangedListener() {

				@Override
				public void onOnSelectedChanged(
						ArrayList<PassengerEntity> selectedPassenger) {
					updatePriceData(selectedPassenger);
				}
			};

			// Shows the empty state and a zero total until the passenger list has loaded.
			updatePriceData(new ArrayList<PassengerEntity>());
		} else {
			// 隐藏底部布局
			layout_price.setVisibility(View.GONE);
			// Manage mode hides both the price area and the order buttons.
			layout_operate.setVisibility(View.GONE);
		}

		setListener();

		initHandler();

		// Loads the passengers; the adapter, and with it the order buttons' passenger lookup, only
		// exists after this request succeeds.
		getPassenger.process(true);
	}

	/**
	 * Rebuilds the price panel from the given selection: an empty list shows the empty state with
	 * a zero total, otherwise it counts children by passenger type, treats every other passenger
	 * as adult, and sums per-leg price times count.
	 */
	private void updatePriceData(ArrayList<PassengerEntity> passengerEntities) {
		if (passengerEntities.size() == 0) {
			layout_passenger_empty.setVisibility(View.VISIBLE);
			layout_trip_go.setVisibility(View.GONE);
			layout_trip_back.setVisibility(View.GONE);
			tv_total.setText(getString(R.string.price_format, 0.0));
			return;
		} else {
			layout_passenger_empty.setVisibility(View.GONE);
			layout_trip_go.setVisibility(View.VISIBLE);
			if (trip_type == TYPE_ROUND_TRIP) {
				layout_trip_back.setVisibility(View.VISIBLE);
			} else {
				layout_trip_back.setVisibility(View.GONE);
			}
		}
		int adultCount = 0, childCount = 0;
		for (PassengerEntity p : passengerEntities) {
			// 2 为儿童
			if (p.getPassengerType() == PassengerEntity.TICKET_CHILD)
				childCount++;
		}
		// Reset so that repeated calls do not keep adding to the previous total.
		totalPrice = 0f;
		// Adults are whatever is left, so any passenger type other than child is priced as adult.
		adultCount = passengerEntities.size() - childCount;

		if (childCount == 0) {
			layout_go_child.setVisibility(View.GONE);
		} else {
			layout_go_child.setVisibility(View.VISIBLE);
		}
		if (adultCount == 0) {
			layout_go_adult.setVisibility(View.GONE);
		} else {
			layout_go_adult.setVisibility(View.VISIBLE);
		}

		// 计算去程价格
		TicketPriceInfo adult_g_info = adultPriceInfo.get(0);
		// Both lists must hold at least one entry; a round trip also needs a second one.
		TicketPriceInfo child_g_info = childPriceInfo.get(0);
		// 去程成人价格
		tv_adult_price_go.setText(getString(R.string.ticket_price,
				adult_g_info.totalPrice, adultCount));
		tv_adult_total_go.setText(getString(R.string.ticket_price_total,
				adult_g_info.totalPrice * adultCount));
		// 去程儿童价格
		tv_child_price_go.setText(getString(R.string.ticket_price,
				child_g_info.totalPrice, childCount));
		tv_child_total_go.setText(getString(R.string.ticket_price_total,
				child_g_info.totalPrice * childCount));
		// Example: 2 adults at 500 and 1 child at 250 give 500*2 + 250*1 = 1250 for the outbound
		// leg.
		totalPrice += adult_g_info.totalPrice * adultCount
				+ child_g_info.totalPrice * childCount;
		// Return-leg rows are shown and added only for round trips; for a single trip the back
		// layout was already hidden above.
		if (trip_type == TYPE_ROUND_TRIP) {
			// 计算返程价格
			if (childCount == 0) {
				layout_back_child.setVisibility(View.GONE);
			} else {
				layout_back_child.setVisibility(View.VISIBLE);
			}
			if (adultCount == 0) {
				layout_back_adult.setVisibility(View.GONE);
			} else {
				layout_back_adult.setVisibility(View.VISIBLE);
			}
			// With the example above and the same return prices, the total becomes 1250 + 1250 =
			// 2500.
			TicketPriceInfo adult_b_info = adultPriceInfo.get(1);
			TicketPriceInfo child_b_info = childPriceInfo.get(1);
			// 返程成人价格
			tv_adult_price_back.setText(getString(R.string.ticket_price,
					adult_b_info.totalPrice, adultCount));
			tv_adult_total_back.setText(getString(R.string.ticket_price_total,
					adult_b_info.totalPrice * adultCount));
			// 返程儿童价格
			tv_child_price_back.setText(getString(R.string.ticket_price,
					child_b_info.totalPrice, childCount));
			tv_child_total_back.setText(getString(R.string.ticket_price_total,
					child_b_info.totalPrice * childCount));

			totalPrice += adult_b_info.totalPrice * adultCount
					+ child_b_info.totalPrice * childCount;
		}

		tv_total.setText(getString(R.string.price_format, totalPrice));
	}

	/**
	 * Wires the add-passenger row and the two order buttons.
	 */
	private void setListener() {
		// 添加联系人
		layout_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users who are not signed in are sent to sign in instead of the editor, and
				// nothing is returned to this screen.
				if (!POA_UserInfo.isLogin(context)) {
					Intent intent = new Intent(context, SignIn.class);
					startActivity(intent);
				} else {
					// 进入编辑页面
					String phoneNo = POA_UserInfo.getPhoneNum(context);
					Intent intent = new Intent(context,
							EditPassengerActivity.class);
					// A blank passenger tied to the signed-in user's phone number, opened in add
					// mode; the result comes back through onActivityResult.
					PassengerEntity passengerEntity = new PassengerEntity();
					passengerEntity.setUserPhoneNo(phoneNo);
					intent.putExtra("key_data_object", passengerEntity);
					// 2 为添加乘机人
					intent.putExtra(EditPassengerActivity.BUNDLE_KEY_TYPE, EditPassengerActivity.STATE_ADD);
					startActivityForResult(intent,
							EDIT_PASSENGER_REQUEST_CODE);
				}

			}
		});

		// Online ordering requires both the count and child checks and the passenger type checks
		// before the tickets, passengers and total are passed on.
		btn_online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is null until the list has loaded, so an early click is treated as
				// no selection.
				if (adapter == null) {
					Toast.makeText(context, "您必须选择乘机人", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				ArrayList<PassengerEntity> selectedPassenger = adapter
						.getSelectedPassenger();
				if (selectedPassenger.size() > 0) {
					// The && stops at the first failed check, so at most one dialog is shown.
					if (isSelectionValid(selectedPassenger)
							&& checkPassenger(selectedPassenger)) {
						// 进入机票下单页面
						Intent intent = new Intent(context,
								FlightTicketDispatch.class);
						intent.putParcelableArrayListExtra(
								FlightTicketDispatch.BUNDLE_KEY_TICKET, flightTicketInfos);
						intent.putParcelableArrayListExtra(
								FlightTicketDispatch.BUNDLE_KEY_PASSENGER, selectedPassenger);
						intent.putExtra(FlightTicketDispatch.BUNDLE_KEY_TICKET_PRICE, totalPrice);
						startActivity(intent);
					}
				} else {
					Toast.makeText(context, "您必须选择乘机人", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		// Phone ordering runs only the count and child check, then sends the ticket list (not the
		// passengers) to the server.
		btn_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter == null) {
					Toast.makeText(context, "您必须选择乘机人", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 通知服务器下单
				ArrayList<PassengerEntity> selectedPassenger = adapter
						.getSelectedPassenger();
				if (selectedPassenger.size() > 0) {
					if (isSelectionValid(selectedPassenger)) {
						// 通知服务器
						notify_to_center_handler
								.notifyToCenter(flightTicketInfos);
					}
				} else {
					Toast.makeText(context, "您必须选择乘机人", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	// 判断机票是否有效。
	// 1. 如果所有的乘机人都是儿童，则认为是无效的
	// 2. 如果选择的乘机人数量多于有票数，则认为是无效的
	private boolean isSelectionValid(
			ArrayList<PassengerEntity> selectedPassenger) {
		// Starts true and is cleared by the first passenger judged to be an adult; an empty list
		// would stay true.
		boolean allChildren = true;
		for (PassengerEntity p : selectedPassenger) {
			// For credentials type 0 the age comes from the birth date; for any other type the
			// chosen passenger type decides.
			if (p.getCredentialsType() == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				long today = Long.parseLong(sdf.format(new Date()));
				long birthday = Long.parseLong(sdf.format(p.getBirthdate()));
				// Subtracting yyyyMMdd numbers: born 20100615, on 20220614 the gap is 119999 and
				// on 20220615 it is 120000, both at most 120000 and so still a child; the next
				// day, 120001, counts as adult.
				if (today - birthday <= 12 * 10000) {
				} else {
					allChildren = false;
					break;
				}
			} else {
				// 0 为成人
				if (p.getPassengerType() == PassengerEntity.TICKET_ADULT) {
					allChildren = false;
					break;
				}
			}
		}
		// A selection made only of children is rejected with a dialog before the seat counts are
		// checked.
		if (allChildren) {
			new AlertDialog.Builder(context).setTitle("信息提示")
					.setMessage("儿童不可以单独购票请至少选择一个成人")
					.setPositiveButton("知道了", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();
			return false;
		}
		boolean valid = true;
		// Every ticket leg must have at least as many seats as selected passengers; the first leg
		// that falls short ends the check.
		for (int i = 0; i < flightTicketInfos.size(); i++) {
			FlightTicket ticket = flightTicketInfos.get(i);
			// Keeps only the digits of the chosen price's seat text; for example "5" gives 5
			// seats.
			String seat = ticket.getTicketPrices()
					.get(ticket.getIndex_selected()).getSeat()
					.replaceAll("\\D", "");
			int seats = 0;
			// A seat text with no digits at all is treated as 10 seats.
			if (seat.equals("")) {
				seats = 10;
			} else {
				seats = Integer.parseInt(seat);
			}
			// Example: 6 passengers against 5 seats fails; 5 passengers against 5 seats passes and
			// the loop continues.
			if (selectedPassenger.size() > seats) {
				valid = false;
			} else {
				continue;
			}
			// The message names the leg by index parity: even indexes are reported as outbound,
			// odd as return.
			if (!valid) { // 如果机票是无效的将无效的机票信息提示出来
				new AlertDialog.Builder(context)
						.setTitle("信息提示")
						.setMessage(
								((i % 2 == 0) ? "去程票票数不足" : "返程票票数不足")
										+ ",请减少乘机人或选择其他机票")
						.setPositiveButton("知道了", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).show();
				return false;
			}

		}
		return true;
	}

	// 检查乘机人是否符合要求。比如成人买婴儿的现象
	private boolean checkPassenger(ArrayList<PassengerEntity> selectedPassenger) {
		// Two passes: first, child-type passengers whose birth date shows them past 12 are
		// rejected; then, if any adult fare is below 50 in discount, adult-type passengers aged 12
		// or under are rejected.
		List<String> wrongTypePassengers = new ArrayList<String>();
		for (PassengerEntity p : selectedPassenger) {
			if (p.getPassengerType() == PassengerEntity.TICKET_CHILD) {
				if(p.getCredentialsType() == 0){
					// Only child passengers with credentials type 0 are checked, since only they
					// are judged by birth date here.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					long today = Long.parseLong(sdf.format(new Date()));
					long birthday = Long.parseLong(sdf.format(p.getBirthdate()));
					System.out.println(">>>>>>>>>passenger:"+p.getName()+" birthdate:"+sdf.format(p.getBirthdate()));
					// This flags passengers marked as children (type 2) who are older than 12 by
					// the same date difference used in isSelectionValid.
					if (today - birthday > 12 * 10000) {
						wrongTypePassengers.add(p.getName());
					}
				}
			}
		}
		if (wrongTypePassengers.size() != 0) {
			String msg = "乘机人" + wrongTypePassengers.toString()
					+ "的乘机人类型选择有问题，请进入编辑页面进行编辑";
			new AlertDialog.Builder(context).setTitle("信息提示")
					.setMessage(msg)
					.setPositiveButton("知道了", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			return false;
		}


		// The list is empty when this point is reached, because the first pass returns on any
		// entry.
		double goDiscount = adultPriceInfo.get(0).discount;
		// A single trip has no return leg, so 100 keeps the minimum equal to the outbound
		// discount; for example 45 and 100 give 45, which triggers the check.
		double backDiscount = 100;
		if (trip_type == TYPE_ROUND_TRIP) {
			backDiscount = adultPriceInfo.get(1).discount;
		}
		// The age rule matches isSelectionValid: a birth date gap of at most 120000 counts as 12
		// or under.
		if (Math.min(goDiscount, backDiscount) < 50) {
			// 有低于全价5折的机票时，12岁及以下却按成人购票的乘机人需改为儿童票
			for (PassengerEntity p : selectedPassenger) {
				if (p.getPassengerType() == PassengerEntity.TICKET_ADULT) {
					if (p.getCredentialsType() == 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						long today = Long.parseLong(sdf.format(new Date()));
						long birthday = Long.parseLong(sdf.format(p
								.getBirthdate()));
						if (today - birthday <= 12 * 10000) {
							wrongTypePassengers.add(p.getName());
						}
					}
				}
			}
			// Any passenger flagged here blocks ordering until their type is changed to child in
			// the editor.
			if (wrongTypePassengers.size() != 0) {
				String msg = "您当前选择的乘机人" + wrongTypePassengers.toString()
						+ "为儿童，不能预定低于全价5折的成人票，请将该乘机人的类型改为儿童票后继续预定。";
				new AlertDialog.Builder(context).setTitle("信息提示")
						.setMessage(msg)
						.setPositiveButton("知道了", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
				return false;
			}
		}
		return true;

	}

	/**
	 * Creates the passenger loader and the server notifier; the loader fetches by the signed-in
	 * user's phone number and parses the reply in its success callback.
	 */
	private void initHandler() {
		getPassenger = new SoapDataHandler_SingleRequest(this) {
			String content;

			@Override
			public Map<String, Object> getSoapData() {
				// The phone number is read when the request runs, not when the handler is built.
				String userPhoneNo = POA_UserInfo
						.getPhoneNum(context);
				return GetDataBySoap.GetPassengerByUserPhone(userPhoneNo);
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				// Only keeps the raw reply text; parsing into passengers happens in
				// onSoapDataSuccess.
				content = parserContent.toString();
				return null;
			}

			@Override
			protected void onSoapDataSuccess() {

				if (listData == null) {
					listData = new ArrayList<PassengerEntity>();
				}
				// Replaces the whole list with the passengers parsed from the stored reply text.
				listData = PassengerEntity.createPassengerListByJson(content);
				System.out.println("********json:" + content);
				for (PassengerEntity p : listData) {
					System.out.println(">>>>>>>>>>>" + p.getName() + ":\n"
							+ p.toJsonString());
				}
				// The adapter mode follows the screen mode, so selection and price updates happen
				// only in select mode.
				adapter = new Passenger_Adapter(mContext,
						listData, passengerSelectedChangedListener,
						passenger_mode == TYPE_PASSENGER_SELECT ? Passenger_Adapter.TYPE_SELECT
								: Passenger_Adapter.TYPE_BROWSE);
				listView.setAdapter(adapter);

				// Resizes the list after the adapter is set, so all rows fit.
				ListView_Help.changeListViewHeight(listView);

				listView.setOnItemClickListener(itemClickListener);

				// Refreshes the prices in case the loaded list comes with passengers already
				// selected.
				if (passenger_mode == TYPE_PASSENGER_SELECT)
					updatePriceData(adapter.getSelectedPassenger());
			}

		};

		// Built here so the phone button can use it; it is passed only the activity.
		notify_to_center_handler = new SoapDataHandler_NotifyTickets_ToServer(
				this);
	}

	/**
	 * Set as a field initializer, so it exists before init runs; tapping any row opens that
	 * passenger in edit mode.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PassengerEntity passengerEntity = (PassengerEntity) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(context, EditPassengerActivity.class);
			intent.putExtra("key_data_object", passengerEntity);
			// 1 为编辑乘机人
			intent.putExtra(EditPassengerActivity.BUNDLE_KEY_TYPE, EditPassengerActivity.STATE_EDIT);
			startActivityForResult(intent, EDIT_PASSENGER_REQUEST_CODE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed edits change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case EDIT_PASSENGER_REQUEST_CODE:
				int type = data.getIntExtra(EditPassengerActivity.BUNDLE_KEY_TYPE, 0);
				// Without an adapter there is nothing to patch, so the whole list is fetched
				// again.
				if (adapter == null) {
					// the list has not loaded: loading it now shows the change too
					getPassenger.process(true);
					break;
				}
				// 1 编辑，2 添加，3 删除
				switch (type) {
				// Edit and add return the passenger object, delete returns only its id under the
				// same key.
				case EditPassengerActivity.STATE_EDIT:
					PassengerEntity p1 = (PassengerEntity) data
							.getParcelableExtra("key_data_object");
					adapter.update(p1);
					break;
				case EditPassengerActivity.STATE_ADD:
					PassengerEntity passenger = (PassengerEntity) data
							.getParcelableExtra("key_data_object");
					adapter.add(passenger);
					break;
				case EditPassengerActivity.STATE_DELETE:
					String passenger_id = data.getStringExtra("key_data_object");
					adapter.remove(passenger_id);
					break;
				}
				// After any change the list is resized and, in select mode, the totals are
				// recomputed from the adapter's current selection.
				ListView_Help.changeListViewHeight(listView);
				if (passenger_mode == TYPE_PASSENGER_SELECT){
					updatePriceData(adapter.getSelectedPassenger());
				}
				break;
			default:
				break;
			}
		}
	}
	
}
