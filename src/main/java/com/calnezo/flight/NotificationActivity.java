/*
 * Shows one subscribed flight's details and its list of dynamic-status notification messages. The
 * FlightEntity comes as the "flightEntity" serializable extra, and the notifications as a
 * parcelable list under "key_data_object". On entry the flight's notifications are marked read in
 * DataBase_Subscribe_Flight, and a broadcast reports the change. The header views are filled from
 * the flight through FlightStatusUtil, including a progress position on the path layout. A SOAP
 * handler fetches notifications again on pull-to-refresh or from the refresh menu item, and then
 * replaces the list adapter with the new result.
 */
package com.calnezo.flight;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.ElasticListView;
import com.util.MyPathLayout;
import com.util.dal.DataBase_Subscribe_Flight;
import com.xml.entity.FlightEntity;
import com.xml.entity.NotificationEntity;
import com.xml.parser.Notification_ListParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 航班动态信息
 * 
 */
public class NotificationActivity extends Head_Title_Activity {

	/**
	 * Created in initHandler, which init calls before the refresh listener is attached, so it is
	 * already set by the time any refresh calls process.
	 */
	private SoapDataHandler_SingleRequest getNotification;

	private ElasticListView listView;

	private ImageView thumbnail_current;

	private TextView tv_flightNo_current, tv_flightDate;

	private TextView tv_flight_dep_airport, tv_flight_dep_time_current,
			tv_flight_dep_time_former, tv_flight_status;

	private TextView tv_flight_dest_airport, tv_flight_dest_time_current,
			tv_flight_dest_time_former;

	private MyPathLayout path_layout_current;

	private FlightEntity flightEntity;

	/**
	 * Starts as the intent's list and is replaced by each successful fetch; the fetch result may
	 * be null.
	 */
	private ArrayList<NotificationEntity> entities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_notification);

		init();
	}

	private void init() {
		flightEntity = (FlightEntity) getIntent().getSerializableExtra(
				"flightEntity");
		entities = getIntent().getParcelableArrayListExtra(
				"key_data_object");

		((TextView) findViewById(R.id.title)).setText("消息动态");

		DataBase_Subscribe_Flight dbf = new DataBase_Subscribe_Flight(this);
		// The count passed is the number of notifications received, or 0 when the extra is
		// missing; the database is closed right after this single update.
		dbf.setFlightNotificationToRead(flightEntity,
				entities == null ? 0 : entities.size());
		dbf.close();

		// Receivers of the subscription-changed action get "flight_lable_to_read", the same action
		// and key used by the pull dialog.
		Intent intent = new Intent(
				"filter_flight_subscribe_changed");
		intent.putExtra("key_data_object",
				"flight_lable_to_read");
		sendBroadcast(intent);

		thumbnail_current = (ImageView) findViewById(R.id.thumbnail_current);

		tv_flightNo_current = (TextView) findViewById(R.id.flight_no_current);
		tv_flightDate = (TextView) findViewById(R.id.flight_date);

		path_layout_current = (MyPathLayout) findViewById(R.id.mypathlayout_current);

		tv_flight_dep_airport = (TextView) findViewById(R.id.tv_flight_dep_airport);
		tv_flight_dest_airport = (TextView) findViewById(R.id.tv_flight_dest_airport);

		tv_flight_status = (TextView) findViewById(R.id.tv_flight_status);

		tv_flight_dep_time_former = (TextView) findViewById(R.id.tv_flight_dep_time_former);
		tv_flight_dest_time_former = (TextView) findViewById(R.id.tv_flight_dest_time_former);

		tv_flight_dep_time_current = (TextView) findViewById(R.id.tv_flight_dep_time_current);
		tv_flight_dest_time_current = (TextView) findViewById(R.id.tv_flight_dest_time_current);

		listView = (ElasticListView) findViewById(R.id.list);

		// 获取航空公司logo
		String flightCompany_twoCode = flightEntity.getNo().substring(0, 2)
				.toLowerCase();
		int indentify = getResources().getIdentifier(
				getPackageName() + ":drawable/company_icon_"
						+ flightCompany_twoCode, null, null);
		if (indentify > 0) {
			thumbnail_current.setImageResource(indentify);
		}

		tv_flightNo_current.setText(FlightStatusUtil
				.getFlightCompanyNameShort(flightEntity.getAirline())
				+ flightEntity.getNo());
		tv_flightDate.setText(FlightStatusUtil.getDateString(flightEntity
				.getDeptime()));
		tv_flight_dep_airport.setText(flightEntity.getDepCity());
		tv_flight_dest_airport.setText(flightEntity.getDesCity());

		// The status is computed once and used for both the status text and the progress value
		// below.
		int flyStatus = FlightStatusUtil.getFlyStatusByFlightEntity(flightEntity);
		tv_flight_status.setText(FlightStatusUtil.getTextByStatus(flyStatus));

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// The former views get getDeptime and getDestime, while the current views get the
		// getDeptimeR and getDestimeR values, all formatted as 24-hour "HH:mm".
		tv_flight_dep_time_former.setText(sdf.format(flightEntity.getDeptime()));
		tv_flight_dest_time_former.setText(sdf.format(flightEntity
				.getDestime()));
		tv_flight_dep_time_current.setText(sdf
				.format(flightEntity.getDeptimeR()));
		tv_flight_dest_time_current.setText(sdf.format(flightEntity
				.getDestimeR()));

		path_layout_current = (MyPathLayout) findViewById(R.id.mypathlayout_current);
		final float flightProcess = FlightStatusUtil.getFlyProcess(flyStatus,
				flightEntity.getDeptimeR(), flightEntity.getDestimeR());

		// Posting runs this on the UI queue after the current layout pass, so the path layout has
		// its size when setPosition is called. Any progress above 0 turns off the dash; at 0 the
		// dash setting is left untouched.
		path_layout_current.post(new Runnable() {

			@Override
			public void run() {
				path_layout_current.setPosition(flightProcess);
				if (flightProcess > 0)
					path_layout_current.setDash(false);
			}
		});

		initHandler();

		setListener();

		// Only an initial list makes the list visible and turns on pull-to-refresh; without the
		// extra, only the menu item can fetch notifications.
		if (entities != null) {
			listView.setVisibility(View.VISIBLE);
			NotificationAdapter adapter = new NotificationAdapter(entities,
					this);
			listView.setAdapter(adapter);
			listView.setonRefreshListener(new ElasticListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Pull-to-refresh passes false to process, while the menu item passes true.
					getNotification.process(false);
				}
			});
		}
	}

	private void initHandler() {
		getNotification = new SoapDataHandler_SingleRequest(this) {

			public Map<String, Object> getSoapData() {

				// The flight date's slashes become dashes before the request, e.g. "yyyy/MM/dd"
				// becomes "yyyy-MM-dd".
				String date = flightEntity.getDate().replace("/", "-");

				return GetDataBySoap.GetFlightDynamicNotification(
						flightEntity.getNo(), flightEntity.getDepcode(),
						flightEntity.getDescode(), date);
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				return parse_Result = new Notification_ListParser()
						.parse((SoapObject) parserContent);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Called after super for every message the handler receives, so the pull header is
				// reset whether or not the fetch succeeded.
				listView.onRefreshComplete();
			}

			@Override
			protected void onSoapDataSuccess() {
				// A null result is swapped for an empty list only in the adapter, so getCount
				// cannot throw; the entities field itself may still be null.
				entities = (ArrayList<NotificationEntity>) parse_Result
						.get("result");
				// the adapter holds its own list, so it gets the new one
				listView.setAdapter(new NotificationAdapter(entities == null ? new ArrayList<NotificationEntity>()
						: entities, NotificationActivity.this));
			}
		};
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		menu.add(0, MENU_ITEM_REFRESH, 1, "刷新").setIcon(R.drawable.menu_icon_refresh);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_REFRESH:
			// Starts a fetch whose result replaces the adapter in onSoapDataSuccess; the list's
			// visibility is not changed here.
			getNotification.process(true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class NotificationAdapter extends BaseAdapter {

		List<NotificationEntity> entities;
		LayoutInflater inflater;

		/**
		 * Captured when the adapter is created, so every row's age is measured from that moment,
		 * and ages only move forward when a refresh installs a new adapter.
		 */
		Date current = new Date();

		public NotificationAdapter(List<NotificationEntity> entities,
				Context context) {
			this.entities = entities;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_flight_notify, null);

				holder.time = (TextView) convertView
						.findViewById(R.id.tv_news_time);

				holder.message = (TextView) convertView
						.findViewById(R.id.tv_news_content);

				holder.send = convertView.findViewById(R.id.send);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final NotificationEntity entity = entities.get(position);
			// Dashes become slashes so the Date(String) constructor can parse the time; rows with
			// a null time leave the time view unset.
			if (entity.getTime() != null) {
				holder.time.setText(getTime(new Date(entity.getTime().replace(
						"-", "/"))));
			}
			holder.message.setText(entity.getMessage());

			// The listener is attached again on every bind, so a recycled row always sends the
			// message of the entity it now shows.
			holder.send.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						// ACTION_SENDTO with "smsto:" and no number opens a message composer
						// filled with the message text; if no app handles it, a toast is shown
						// instead.
						Uri smsToUri = Uri.parse("smsto:");
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						mIntent.putExtra("sms_body", entity.getMessage());
						startActivity(mIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "没有相应程序",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			return convertView;
		}

		/**
		 * Turns the time span into seconds and keeps only its largest unit. For example, 90000 s
		 * gives "1天前", 7200 s gives "2小时前", and 150 s gives 2.5 minutes, rounded up to "3分钟前".
		 */
		private String getTime(Date date) {
			String s;
			long time_Span = (current.getTime() - date.getTime()) / 1000;
			long time_day = time_Span / 86400;
			if (time_day > 0) {
				s = time_day + "天前";
			} else if ((time_Span - 86400 * time_day) / 3600 > 0) {
				s = ((time_Span - 86400 * time_day) / 3600) + "小时前";
			} else {
				// Removes the whole days and whole hours, leaving the seconds within the hour,
				// then divides by 60.0 so that Math.ceil rounds part-minutes up; 0 seconds gives
				// "0分钟前".
				double minutes = (time_Span - 3600 * time_day * 24 - 3600 * ((time_Span - 86400 * time_day) / 3600)) / 60.0;
				double time_minuts = Math.ceil(minutes);
				s = (int) time_minuts + "分钟前";
			}
			return s;
		}

		private class ViewHolder {
			TextView time;
			TextView message;

			View send;
		}
	}
}
