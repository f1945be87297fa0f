/*
 * Shows a dialog-style activity with notification messages and offers to subscribe to each flight
 * in them. onCreate sizes the window by orientation, joins the messages from the "key_data_object"
 * extra into one text and keeps the list. The subscribe button creates one request handler per
 * entry and schedules its request, then closes the activity. Each handler stores its parameters,
 * builds the SOAP request from them, records the reply text and shows a success or failure toast
 * for its flight.
 */
package com.calnezo.ticket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.xml.entity.NotificationEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class BookingTickets_Result_Dialog extends Activity {

	private NotificationEntity entity_act;
	private ArrayList<NotificationEntity> entity_act_list;
	private SimpleDateFormat formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entity times are parsed as a four-digit year, month and day joined by hyphens.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.booking_ticket_dialog);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Portrait uses the full screen width and landscape uses half; a 1080x1920 display gives a
		// width of 1080, and 1920x1080 gives 960.
		if (display.getHeight() > display.getWidth())
			lp.width = (int) (display.getWidth() * 1.0);
		else
			lp.width = (int) (display.getWidth() * 0.5);
		getWindow().setAttributes(lp);

		TextView message = (TextView) findViewById(R.id.message);
		ArrayList<NotificationEntity> data = getIntent()
				.getParcelableArrayListExtra("key_data_object");
		String message_s = "";
		// Messages are joined with no separator, and the extra must be present, since size() is
		// called on it directly.
		for (int i = 0; i < data.size(); i++) {
			NotificationEntity entity = data.get(i);
			message_s += entity.getMessage();
		}
		entity_act_list = data;
		message.setText(message_s);

		setListener();
	}

	private void setListener() {
		View btn_check = findViewById(R.id.btn_check);
		View btn_cancel = findViewById(R.id.btn_cancel);
		((Button) btn_check).setText("订阅");
		btn_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < entity_act_list.size(); i++) {
					NotificationEntity entity = entity_act_list.get(i);
					String flightNo = entity.getFlightNo();
					String depCode = entity.getDepCode();
					String desCode = entity.getDesCode();
					Date subribeDate = new Date();
					// If parsing fails, the stack trace is printed and the current date, set just
					// above, is used instead.
					try {
						subribeDate = formatter.parse(entity.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					final Date subscribeDay = subribeDate;
					String deviceId = POA_UserInfo
							.getDeviceId(BookingTickets_Result_Dialog.this);
					String phoneNum = POA_UserInfo
							.getPhoneNum(BookingTickets_Result_Dialog.this);
					// Each entry gets its own handler, so every request keeps its own parameters
					// and reply status.
					final SoapDataHandler_AddTicketsToSubribe add_to_subribe_handler = new SoapDataHandler_AddTicketsToSubribe(
							BookingTickets_Result_Dialog.this);
					// Pause between subscription requests: the request for entity i is posted to go out
					// i seconds after the click, so the click itself returns at once.
					add_to_subribe_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							add_to_subribe_handler.autoAddTicketToSubriber(flightNo,
									depCode, desCode, deviceId, true, subscribeDay,
									phoneNum, entity);
						}
					}, i * 1000);
				}
				// Closes at once. The requests posted above still go out after it, one a second.
				finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class SoapDataHandler_AddTicketsToSubribe extends
			SoapDataHandler_SingleRequest {

		private String flightNo;
		private String depCode;
		private String desCode;
		private String deviceId;
		/**
		 * Stored from the caller's argument; the subscribe button always passes true.
		 */
		private boolean subscribe = true;
		private Date subscribeDate;
		private String phoneNum;
		private String status;
		private Context context;
		private NotificationEntity entity;

		public SoapDataHandler_AddTicketsToSubribe(Context context) {
			super(context);
			this.context = context;
		}

		public void autoAddTicketToSubriber(String flightNo, String depCode,
				String desCode, String deviceId, boolean subcribe,
				Date subscribeDate, String phoneNum, NotificationEntity entity) {
			this.flightNo = flightNo;
			this.depCode = depCode;
			this.desCode = desCode;
			this.deviceId = deviceId;
			this.subscribe = subcribe;
			this.subscribeDate = subscribeDate;
			this.phoneNum = phoneNum;
			this.entity = entity;

			// The request starts only after every field is set, because getSoapData reads them
			// all.
			process(false);
		}

		@Override
		public Map<String, Object> getSoapData() {
			return GetDataBySoap.SubscribeFlight(flightNo, depCode, desCode,
					deviceId, subscribeDate, subscribe, phoneNum);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			// Keeps only the reply text, which onSoapDataSuccess compares with "Success" ignoring
			// case; no result map is returned.
			status = parserContent.toString();
			return null;
		}

		@Override
		protected void onSoapDataSuccess() {
			// Both toasts name the entry's time and flight number, so one toast appears per
			// scheduled request.
			if ("Success".equalsIgnoreCase(status)) {
				Toast.makeText(BookingTickets_Result_Dialog.this,
						entity.getTime() + "日" + entity.getFlightNo() + "订阅成功！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BookingTickets_Result_Dialog.this,
						entity.getTime() + "日" + entity.getFlightNo() + "订阅失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
