/*
 * Shows a booked flight order passed in through the launching intent and lets the user pay for it
 * with UnionPay or return to booking. onCreate reads the order and an origin flag, then init binds
 * every view and refreshView fills them from the order, recording the order status in payStatus.
 * The pay button uses payStatus to choose its action. For a pending order it confirms, fetches
 * payment data with a SOAP request, then starts the UnionPay plugin. A receiver registered in
 * onStart sends the payment result broadcast on to the result screen, and an inner adapter lists
 * the passengers.
 */
package com.calnezo.ticket;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.pay.Pay_resultActivity;
import com.pay.UPPayUtils;
import com.calnetra.GetDataBySoap;
import com.cyleza.passenger.PassengerEntity;
import com.unionpay.UPPayAssist.UPPayAssist;
import com.util.ListView_Help;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketOrderEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class TicketOrderBookingConfirm extends Head_Title_Activity implements
		View.OnClickListener {

	/**
	 * Direction icons for the outbound and return sections, set in refreshView.
	 */
	private ImageView leaveIcon, returnIcon;
	/**
	 * Header and outbound-flight text fields, written once by refreshView from the first ticket of
	 * the order.
	 */
	private TextView title, orderNumber, orderStatus, orderBookingDate,
	// go
			leaveCompanyName, leaveAirlineNumber, leaveFlightType,
			leaveFlightDate, leaveFlightTime, leaveFlightDepartureTerminal,
			leaveFlightLandingTerminal, leaveChangeRule, leaveRefundRule;
	private ImageView leaveCompanyIcon;
	/**
	 * Tapping this button expands or collapses leaveRefundNoticeInfo, which holds the change and
	 * refund rules.
	 */
	private View leaveRefundNoticeBtn;
	private View leaveRefundNoticeInfo;
	// back
	private ImageView returnCompanyIcon;
	/**
	 * Return-flight fields, filled only when the order holds a second ticket.
	 */
	private TextView returnCompanyName, returnAirlineNumber, returnFlightType,
			returnFlightDate, returnFlightTime, returnFlightDepartureTerminal,
			returnFlightLandingTerminal, returnChangeRule, returnRefundRule;
	private View returnRefundNoticeBtn;
	private View returnRefundNoticeInfo;
	// bottom
	private TextView contactPeople, contactNumber, journeySheetReceiver,
			journeySheetReceiveAddress, orderTotalPrice;

	/**
	 * Container for the trip-schedule mailing details, shown only when the order asks for one.
	 */
	private View mailJourneySheet;
	/**
	 * Payment reminder, visible only while payStatus is 1.
	 */
	private View orderPayNotice;
	private ImageView leaveNoticeArrow, returnNoticeArrow;
	/**
	 * Passenger list, whose height is recalculated after its adapter is set in refreshView.
	 */
	private ListView passagerInfoList;

	/**
	 * Shows the default pay label for pending orders and is relabelled for all other statuses.
	 * onClick branches on payStatus for this button.
	 */
	private Button payBtn;
	// 0:关闭；1：打开
	private int leaveRefundInfoFlag = 0;
	// 0:关闭；1：打开
	private int returnRefundInfoFlag = 0;
	private PassagerList_Adapter passagerListAdapter;
	/**
	 * Set from the "key_data_object" extra in onCreate. refreshView, onClick, the payment handler
	 * and PayResultReceiver all read it.
	 */
	private TicketOrderEntity orderEntity;

	// 1:等待支付；2:已支付；3:已出票；5:已取消；其他:已失效
	private int payStatus;
	/**
	 * True when the order list opened this screen. It decides the booking date source and whether
	 * the back key asks before leaving.
	 */
	private boolean fromAcitivityOrderList = false;

	/**
	 * 是否注册了接收结果的处理器
	 */
	private boolean receiverRegistered = false;
  /**
   * Created and registered in onStart, then unregistered in onDestroy.
   */
  private PayResultReceiver receiver;
	
  /**
   * Rebuilt by initHandler each time a payment starts, so each attempt uses a fresh request for
   * the current order number.
   */
  private SoapDataHandler_SingleRequest creatorderXmlRequest;

	/**
	 * The extras must be read before init, because init calls refreshView, which uses orderEntity
	 * and fromAcitivityOrderList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_ticket_booking_confirm);

		orderEntity = getIntent().getParcelableExtra("key_data_object");
		fromAcitivityOrderList = getIntent().getBooleanExtra(
				"start_from_ticketsOrderListAcitivity", false);
		init();
	}

	/**
	 * Binds all views first and then calls refreshView. The order matters because refreshView
	 * writes to these fields and would fail on unbound ones.
	 */
	private void init() {

		title = (TextView) findViewById(R.id.title);
		title.setText("订单详情");

		payBtn = (Button) findViewById(R.id.flight_tickets_booking_confirm_pay);

		// order number
		orderNumber = (TextView) findViewById(R.id.flight_ticket_booking_confirm_order_number);
		orderStatus = (TextView) findViewById(R.id.flight_booking_ticket_order_status);
		orderBookingDate = (TextView) findViewById(R.id.flight_booking_ticket_order_date);
		orderPayNotice = findViewById(R.id.flight_booking_ticket_order_status_notice);
		// Leave
		leaveCompanyIcon = (ImageView) findViewById(R.id.flight_order_leave_company_icon);
		leaveCompanyName = (TextView) findViewById(R.id.flight_order_leave_company_name);
		leaveAirlineNumber = (TextView) findViewById(R.id.flight_order_leave_flight_number);
		leaveFlightType = (TextView) findViewById(R.id.flight_order_leave_flight_type);
		leaveFlightDate = (TextView) findViewById(R.id.flight_order_leave_date);
		leaveFlightTime = (TextView) findViewById(R.id.flight_order_leave_time);
		leaveFlightDepartureTerminal = (TextView) findViewById(R.id.flight_order_leave_departure_terminal);
		leaveFlightLandingTerminal = (TextView) findViewById(R.id.flight_order_leave_landing_terminal);
		leaveRefundNoticeBtn = findViewById(R.id.flight_tickets_booking_confirm_leave_refund_notice_btn);
		leaveRefundNoticeInfo = findViewById(R.id.flight_tickets_booking_confirm_leave_refund_notice_info);
		leaveChangeRule = (TextView) findViewById(R.id.flight_tickets_booking_confirm_leave_refund_notice_info_change_rule);
		leaveRefundRule = (TextView) findViewById(R.id.flight_tickets_booking_confirm_leave_refund_notice_info_refund_rule);
		leaveNoticeArrow = (ImageView) findViewById(R.id.flight_tickets_booking_confirm_leave_ticket_refund_notice_arrow);

		// Return
		returnTicketInfo = findViewById(R.id.flight_order_return_ticket_info);
		returnCompanyIcon = (ImageView) findViewById(R.id.flight_order_return_company_icon);
		returnCompanyName = (TextView) findViewById(R.id.flight_order_return_company_name);
		returnAirlineNumber = (TextView) findViewById(R.id.flight_order_return_flight_number);
		returnFlightType = (TextView) findViewById(R.id.flight_order_return_flight_type);
		returnFlightDate = (TextView) findViewById(R.id.flight_order_return_date);
		returnFlightTime = (TextView) findViewById(R.id.flight_order_return_time);
		returnFlightDepartureTerminal = (TextView) findViewById(R.id.flight_order_return_departure_terminal);
		returnFlightLandingTerminal = (TextView) findViewById(R.id.flight_order_return_landing_terminal);
		returnRefundNoticeBtn = findViewById(R.id.flight_tickets_booking_confirm_return_refund_notice_btn);
		returnRefundNoticeInfo = findViewById(R.id.flight_tickets_booking_confirm_return_refund_notice_info);
		returnChangeRule = (TextView) findViewById(R.id.flight_tickets_booking_confirm_return_refund_notice_info_change_rule);
		returnRefundRule = (TextView) findViewById(R.id.flight_tickets_booking_confirm_return_refund_notice_info_refund_rule);
		returnNoticeArrow = (ImageView) findViewById(R.id.flight_tickets_booking_confirm_return_ticket_refund_notice_arrow);
		// bottom
		passagerInfoList = (ListView) findViewById(R.id.flight_ticket_booking_confirm_passager_info);
		contactPeople = (TextView) findViewById(R.id.flight_ticket_booking_confirm_contact_people);
		contactNumber = (TextView) findViewById(R.id.flight_ticket_booking_confirm_contact_number);
		mailJourneySheet = findViewById(R.id.flight_ticket_booking_confirm_mail_journey_sheet);
		journeySheetReceiver = (TextView) findViewById(R.id.flight_ticket_booking_confirm_sheet_receiver);
		journeySheetReceiveAddress = (TextView) findViewById(R.id.flight_ticket_booking_confirm_sheet_receiver_address);
		orderTotalPrice = (TextView) findViewById(R.id.flight_ticket_booking_confirm_order_total_price);

		leaveIcon = (ImageView) findViewById(R.id.flight_order_leave_icon);
		returnIcon = (ImageView) findViewById(R.id.flight_order_return_icon);

		refreshView();
		setListener(false, true);

	}

	/**
	 * Requires at least one ticket: index 0 is the outbound flight and index 1, if present, the
	 * return flight. It also sets payStatus, which onClick depends on.
	 */
	private void refreshView() {
		ArrayList<FlightTicket> tickets = orderEntity.getTicketInfos();
		// Leave
		FlightTicket ft = tickets.get(0);

		orderNumber.setText(orderEntity.getOrderNo());
		leaveIcon.setImageResource(R.drawable.list_icon_go);
		// Looks up the airline logo by name. Carrier "CA" gives drawable company_icon_ca.
		// getIdentifier returns 0 when no such drawable exists, so the check leaves the default
		// image in place.
		int indentify = getResources()
				.getIdentifier(
						getPackageName() + ":drawable/company_icon_"
								+ ft.getCarrier().toLowerCase(), null,
						null);
		if (indentify > 0) {
			leaveCompanyIcon.setImageResource(indentify);
		}
		leaveCompanyName.setText(ft.getCarrierName());
		// The flight label joins the carrier code and flight number, e.g. "CA" and "1234" give
		// "CA1234".
		leaveAirlineNumber.setText(ft.getCarrier()
				+ ft.getFlightNo());
		leaveFlightDate.setText(ft.getDepartureDate());
		leaveFlightTime.setText(ft.getDepartureTime()+" - "+ft.getArrivalTime());
		leaveFlightDepartureTerminal.setText(ft.getBoardPointName());
		leaveFlightLandingTerminal.setText(ft.getOffPointName());
		// Only cabin type "F", in either case, is shown as first class. Every other value,
		// including null, falls to economy.
		if ("F".equalsIgnoreCase(ft.getCabinType())) {
			leaveFlightType.setText("头等舱");
		} else {
			leaveFlightType.setText("经济舱");
		}
		leaveRefundRule.setText(ft.getRefundRule());
		leaveChangeRule.setText(ft.getEndorsementRule());

		// Return

		if (tickets.size() > 1) {
			FlightTicket ft1 = tickets.get(1);
			returnIcon.setImageResource(R.drawable.list_icon_back);
			indentify = getResources().getIdentifier(
					getPackageName() + ":drawable/company_icon_"
							+ ft1.getCarrier().toLowerCase(), null, null);
			if (indentify > 0) {
				returnCompanyIcon.setImageResource(indentify);
			}
			returnCompanyName.setText(ft1.getCarrierName());
			returnAirlineNumber.setText(ft1.getCarrier()
					+ ft1.getFlightNo());
			returnFlightDate.setText(ft1.getDepartureDate());
			returnFlightTime.setText(ft1.getDepartureTime()+" - "+ft1.getArrivalTime());
			returnFlightDepartureTerminal.setText(ft1.getBoardPointName());
			returnFlightLandingTerminal.setText(ft1.getOffPointName());
			if ("F".equalsIgnoreCase(ft1.getCabinType())) {
				returnFlightType.setText("头等舱");
			} else {
				returnFlightType.setText("经济舱");
			}
			returnRefundRule.setText(ft1.getRefundRule());
			returnChangeRule.setText(ft1.getEndorsementRule());
			returnTicketInfo.setVisibility(View.VISIBLE);
		}

		// 乘机人 dynamic
		passagerListAdapter = new PassagerList_Adapter(this,
				orderEntity.getPassengerEntities(), orderEntity.isIsInsurance());
		passagerInfoList.setAdapter(passagerListAdapter);
		ListView_Help.changeListViewHeight(passagerInfoList);

		// bottom dynamic
		contactPeople.setText(orderEntity.getContactName());
		contactNumber.setText(orderEntity.getContactPhone());
		// The receiver field shows the user's phone number, and the address comes from the order's
		// address object. Both are written only when mailing is requested.
		if (orderEntity.isIsNeedtripSchedule()) {
			journeySheetReceiveAddress.setText(orderEntity.getAddress()
					.getAddress());
			journeySheetReceiver.setText(orderEntity.getUserPhoneNo());
			mailJourneySheet.setVisibility(View.VISIBLE);
		} else {
			mailJourneySheet.setVisibility(View.GONE);
		}
		// Formats payAmount with the price_format string resource.
		orderTotalPrice.setText(getString(R.string.price_format,
				orderEntity.getPayAmount()));

		// Kept in a field because onClick reads it later to choose the pay button's action.
		payStatus = orderEntity.getOrderStatus();// 1:等待支付；2:已支付；3:已出票
		String status;
		switch (payStatus) {
		case 1:
			status = "等待支付";
			break;
		case 2:
			status = "已支付";
			break;
		case 3:
			status = "已出票";
			break;
		case 5:
			status = "已取消";
			break;
		default:
			status = "已失效";
		}
		// Every status other than 1, including unknown codes, relabels the button. onClick then
		// navigates home instead of paying.
		if (payStatus != 1) {
			payBtn.setText("继续预订");
			orderPayNotice.setVisibility(View.GONE);
		} else {
			orderPayNotice.setVisibility(View.VISIBLE);
		}

		orderStatus.setText(status);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String str;
		// Just after booking (not from the list) today's date stands in as the booking date. From
		// the list the order's createDate is used, e.g. a creation time on 5 March 2024 shows as
		// "2024-03-05".
		if (!fromAcitivityOrderList) {
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			str = formatter.format(curDate);
		} else {
			str = formatter.format(orderEntity.getCreateDate());
		}

		orderBookingDate.setText(str);

		// listener
		leaveRefundNoticeBtn.setOnClickListener(this);
		returnRefundNoticeBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
	}

	/**
	 * The pay button acts on payStatus. The two refund-notice buttons each toggle their own
	 * expanded state independently.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flight_tickets_booking_confirm_pay:
			if (payStatus == 1) {
				// Only the positive button starts payment. The negative listener does nothing
				// beyond the dialog's default dismissal.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.notice_info);
				builder.setMessage(R.string.notice_pay_info_text);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivityForPayment(orderEntity.getOrderNo());
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			} else {
				// Opens POA_Main with the booking flag set and finishes this screen, so back will
				// not return to it.
				Intent intent = new Intent(this, POA_Main.class);
				intent.putExtra("show_booking_activity_from_other_place", true);
				startActivity(intent);
				finish();
			}
			break;
		// Leave
		case R.id.flight_tickets_booking_confirm_leave_refund_notice_btn:
			// The flag records whether the section is open (1) or closed (0). Each tap swaps the
			// info visibility, the button background (square gray when open, rounded when closed)
			// and the arrow direction.
			if (leaveRefundInfoFlag == 0) {
				leaveRefundNoticeInfo.setVisibility(View.VISIBLE);
				leaveRefundNoticeBtn
						.setBackgroundResource(R.drawable.gradient_no_corner_gray);
				leaveNoticeArrow.setImageResource(R.drawable.double_arrow_up);
				leaveRefundInfoFlag = 1;
			} else {
				leaveRefundNoticeInfo.setVisibility(View.GONE);
				leaveRefundNoticeBtn
						.setBackgroundResource(R.drawable.gradient_corner_gray);
				leaveNoticeArrow
						.setImageResource(R.drawable.double_arrow_down);
				leaveRefundInfoFlag = 0;
			}
			break;
		// return
		case R.id.flight_tickets_booking_confirm_return_refund_notice_btn:
			// Same toggle as the outbound section, driven by its own flag.
			if (returnRefundInfoFlag == 0) {
				returnRefundNoticeInfo.setVisibility(View.VISIBLE);
				returnRefundNoticeBtn
						.setBackgroundResource(R.drawable.gradient_no_corner_gray);
				returnNoticeArrow
						.setImageResource(R.drawable.double_arrow_up);
				returnRefundInfoFlag = 1;
			} else {
				returnRefundNoticeInfo.setVisibility(View.GONE);
				returnRefundNoticeBtn
						.setBackgroundResource(R.drawable.gradient_corner_gray);
				returnNoticeArrow
						.setImageResource(R.drawable.double_arrow_down);
				returnRefundInfoFlag = 0;
			}
			break;
		}

	}

	/**
	 * Only when the order list did not open this screen does back raise a warning. Returning true
	 * consumes the key so the activity stays open. Otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (!fromAcitivityOrderList && keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notice_info);
			builder.setMessage(R.string.notice_info_not_pay_text);
			// "Continue paying" only dismisses the dialog and keeps the user here. The negative
			// button leaves for POA_Main with the booking flag and finishes.
			builder.setPositiveButton(R.string.pay_continue,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton(R.string.app_exit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									TicketOrderBookingConfirm.this,
									POA_Main.class);
							intent.putExtra(
									"show_booking_activity_from_other_place",
									true);
							startActivity(intent);
							finish();
						}
					});
			builder.show();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * onStart runs again after every stop, so receiverRegistered stops a second registration of
	 * the payment-result receiver.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter(
					"com.unionpay.uppay.payResult");
			receiver = new TicketOrderBookingConfirm.PayResultReceiver();
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	/**
	 * receiver is non-null only once onStart has registered it, so this unregisters exactly what
	 * was registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}

	/**
	 * 通过订单号获取支付信息并启动银联支付
	 */
	private void startActivityForPayment(String orderId) {
		initHandler(orderId);
		creatorderXmlRequest.process(true);
	}
	
/**
 * getSoapData builds the request from the captured order number. getParser_Result stores the
 * parsed content as a string in orderString and returns null. onSoapDataSuccess hands orderString
 * to UPPayAssist.startPay, so that string is the only data passed between the callbacks.
 */
private void initHandler(final String orderId){
	creatorderXmlRequest=new SoapDataHandler_SingleRequest(this, "获取订单信息中，请稍后"){
		final String orderNo=orderId;
		String orderString;
		@Override
		public Map<String, Object> getSoapData() {
			return GetDataBySoap.CreateOrderMesageByOrderNo(orderNo);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			orderString=parserContent.toString();
			return null;
		}
		@Override
		protected void onSoapDataSuccess() {
			// A return value of -1 is treated as the plugin not being installed and leads to an
			// offer to install it. Any other value leaves the plugin in charge until its result
			// broadcast arrives.
			if (UPPayAssist.startPay(TicketOrderBookingConfirm.this, "YOUR_SP_ID",
						"YOUR_SYS_PROVIDER", orderString)==-1) {
				/**
				 * 没有安装银联安全支付插件，让用户选择安装
				 */
				android.content.DialogInterface.OnClickListener clickedOk = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK starts the plugin installation. The cancel listener below takes no
						// action.
						if (dialog instanceof AlertDialog) {
							UPPayAssist.installUPPayPlugin(TicketOrderBookingConfirm.this);
						}
					}
				};
				android.content.DialogInterface.OnClickListener clickedCancel = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof AlertDialog) {
						}
					}
				};
				String msg = "银联安全支付控件未被正确安装，检查并重新安装？";
				UPPayUtils.showAlertDlg(TicketOrderBookingConfirm.this, 
						null, msg, "确定", clickedOk, "取消", clickedCancel);
			}
		}
	};
}

	/**
	 * 接收支付结果广播，并转到支付结果页面。
	 */
	class PayResultReceiver extends BroadcastReceiver {
		/**
		 * Reuses the received broadcast intent, adds the amount as a string and the order number,
		 * and retargets it at Pay_resultActivity. FLAG_ACTIVITY_NEW_TASK is needed because the
		 * receiver's context is not guaranteed to be an activity.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String payResult = intent.getStringExtra("PayResult");
			intent.putExtra("PayResult", payResult);
			intent.putExtra("payamount",
					Double.toString(orderEntity.getPayAmount()));
			intent.putExtra("payorderid", orderEntity.getOrderNo());
			intent.setClass(context, Pay_resultActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Container of the return-flight section. It is bound in init and shown in refreshView.
	 */
	private View returnTicketInfo;

	/**
	 * 乘机人Adapter
	 * 
	 */
	class PassagerList_Adapter extends BaseAdapter {
		/**
		 * The credential names are loaded once in the constructor and looked up per row by index.
		 */
		private LayoutInflater myInflater;
		private ArrayList<PassengerEntity> array; // ListView条目的集合
		private Context mContext; // Activity的运行上下文
		private String[] passportType;
		private boolean isInsurance;

		/**
		 * Reads the credentials_type array once so getView does not reload resources for each row.
		 */
		public PassagerList_Adapter(Context c,
				ArrayList<PassengerEntity> arraylist, boolean isInsurance) {
			mContext = c;

			myInflater = LayoutInflater.from(mContext); // 获取布局填充器实例对象
			array = arraylist;
			passportType = mContext.getResources().getStringArray(
					R.array.credentials_type);
			this.isInsurance = isInsurance;

		}

		public ArrayList<PassengerEntity> getArray() {
			return array;
		}

		/**
		 * Only replaces the flag. Nothing here refreshes the list, so visible rows change only
		 * after a redraw.
		 */
		public void setInsurance(boolean isInsurance) {
			this.isInsurance = isInsurance;
		}

		/**
		 * Swaps the backing list without notifying the ListView. getCount and getView read the new
		 * list from then on.
		 */
		public void setArray(ArrayList<PassengerEntity> array) {
			this.array = array;
		}

		public int getCount() { // 定义条目数
			return array.size();
		}

		public PassengerEntity getItem(int arg0) {
			return array.get(arg0);
		}

		/**
		 * The row id is just the position, so ids are not stable across changes to the list.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and caches its TextViews in a ViewHolder on first use. Recycled rows get
		 * the holder back from the view tag, which avoids repeated findViewById calls.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = myInflater.inflate(
						R.layout.order_confirm_passager_list_item, null);

				viewHolder.passager_name = (TextView) convertView
						.findViewById(R.id.order_confirm_passager_list_passager_name);
				viewHolder.passager_passport_type = (TextView) convertView
						.findViewById(R.id.order_confirm_passager_list_passport_type);
				viewHolder.passager_passport_number = (TextView) convertView
						.findViewById(R.id.order_confirm_passager_list_passport_number);
				viewHolder.insurance_price = (TextView) convertView
						.findViewById(R.id.order_confirm_passager_list_insurance_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PassengerEntity pe = array.get(position);
			viewHolder.passager_name.setText(pe.getName());
			// The passenger's credential type is used directly as an index into credentials_type,
			// so it must fall within that array's bounds.
			viewHolder.passager_passport_type.setText(passportType[pe
					.getCredentialsType()]);
			viewHolder.passager_passport_number
					.setText(pe.getCredentialsNumber());
			// Only passenger type 0 on an insured order shows the fixed insurance label. Other
			// rows must be set to GONE explicitly, because a recycled row may still show the label
			// from a previous passenger.
			if (pe.getPassengerType() == 0 && isInsurance) {
				viewHolder.insurance_price.setVisibility(View.VISIBLE);
				viewHolder.insurance_price.setText("保险:￥20");
			} else {
				viewHolder.insurance_price.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Holds the four TextViews of one passenger row and is stored as that row's view tag.
	 */
	class ViewHolder {
		TextView passager_name;
		TextView passager_passport_type;
		TextView passager_passport_number;
		TextView insurance_price;
	}

}
