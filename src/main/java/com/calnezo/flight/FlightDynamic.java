/*
 * Shows the detail screen for one flight passed in under the intent extra "key_data_object". It
 * fills in the airports, times, status, progress path, airline icon and weather for both cities.
 * The user can follow the flight, open its notifications, ask for SMS alerts, refresh it, open
 * airport or airline details, or share it. All screen state comes from the single flightEntity
 * field. init binds the views, builds the SOAP handlers, wires the listeners, and only then starts
 * the terminal lookup and the first refreshData. A refresh by flight number replaces flightEntity
 * and runs refreshData again, which reloads notifications, the icon and the weather.
 */
package com.calnezo.flight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_FlightInfo;
import com.comm.SoapDataHandler_FocusList;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.AsyncWeatherLoader;
import com.util.MyPathLayout;
import com.util.dal.DataBase_Info_WeatherInfo;
import com.util.dal.DataBase_Subscribe_Flight;
import com.weibo.operation.Weibo_Authorization;
import com.xml.entity.AboardCardTerminalInfo_Entity;
import com.xml.entity.FlightEntity;
import com.xml.entity.NotificationEntity;
import com.xml.entity.ThreeNodeEntity;
import com.xml.entity.WeatherEntity;
import com.xml.parser.AboardCardTerminalInfo_ListParser;
import com.xml.parser.Notification_ListParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

import org.ksoap2.serialization.SoapObject;

/**
 * Head_Title_Activity supplies the header; its setListener is extended below and is called from
 * init once every view is bound.
 */
public class FlightDynamic extends Head_Title_Activity  {

	/**
	 * layout_unfocus and layout_focus are opposite bars: the first is shown while the flight is
	 * not followed, the second once it is.
	 */
	private View btn_refresh,
			btn_subscribe_flight, btn_share, btn_sms,layout_unfocus,
			layout_focus,img_notification;
	/**
	 * img_subscribe_toast is a one-time hint overlay shown after following, until the user
	 * dismisses it.
	 */
	private ImageView depWeather, desWeather,img_subscribe_toast;
	private TextView tv_time_remain,tv_unread_subscirbe_num,
			tv_flight_status, tv_flightNo,tv_flightDate,
			tv_flight_dep_city,tv_flight_des_city,tv_flight_dep_time_former,tv_flight_dest_time_former,
			 
			depWeatherTemp,tv_depAirport,tv_depTimeR,tv_dep_time_status,
			
			desWeatherTemp,tv_desAirport,tv_desTimeR,tv_des_time_status,
			
			boardCard_account,boardCard_time;
	private Context mContext;
	private View dep_detail, des_detail,flight_info_detail;
	private ImageView thumbnail;
	private MyPathLayout flightPath;
	/**
	 * The flight on screen. Listeners read this field when they fire, so after a refresh replaces
	 * it they act on the new entity.
	 */
	private FlightEntity flightEntity;
	private SoapDataHandler_FlightDynamic subscribe_flight;
	/**
	 * True once the flight is known to be followed, either from the local database in refreshData
	 * or from a successful subscribe reply; the subscribe request sends its negation as the
	 * first-subscribe flag.
	 */
	private boolean is_subscribe_dynamic_success = false;
	private SoapDataHandler_SingleRequest getNotification;
	/**
	 * Notifications from the last fetch that reported records. The list is passed to
	 * NotificationActivity and its size becomes the read count.
	 */
	private ArrayList<NotificationEntity> notificationEntities = new ArrayList<NotificationEntity>();
	private SoapDataHandler_FlightInfo flightInfoHandler;
	private final String TAG = FlightDynamic.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_flight_dynamic);
		init();
		
		// Records one analytics event per screen open, after init has started loading.
		Countly.sharedInstance().recordEvent("Flight Detail", 1);
	}

	private void init() {
		mContext = this;
		// A serializable FlightEntity must be supplied under this key, because everything below
		// reads flightEntity.
		flightEntity = (FlightEntity) getIntent().getExtras().getSerializable(
				"key_data_object");
		img_subscribe_toast = (ImageView) findViewById(R.id.img_subscribe_toast);
		((TextView) findViewById(R.id.title)).setText("航班详情");
		thumbnail = (ImageView) findViewById(R.id.thumbnail);

		tv_flightNo = (TextView) findViewById(R.id.flight_no);
		tv_flightDate = (TextView) findViewById(R.id.flight_date);

		tv_flight_dep_city = (TextView) findViewById(R.id.tv_flight_dep_city);
		tv_time_remain = (TextView) findViewById(R.id.tv_time_remain);
		tv_flight_des_city = (TextView) findViewById(R.id.tv_flight_des_city);
		flightPath = (MyPathLayout) findViewById(R.id.mypathlayout);
		tv_flight_status = (TextView) findViewById(R.id.tv_flight_status);
		tv_flight_dep_time_former = (TextView) findViewById(R.id.tv_flight_dep_time_former);
		tv_flight_dest_time_former = (TextView) findViewById(R.id.tv_flight_dest_time_former);
		tv_unread_subscirbe_num = (TextView) findViewById(R.id.tv_new_subscirbe_num);
		
		
		dep_detail = findViewById(R.id.dep_detail);
		tv_depAirport = (TextView) findViewById(R.id.dep_airport);
		tv_depTimeR = (TextView) findViewById(R.id.dep_time_current);
		tv_dep_time_status = (TextView) findViewById(R.id.dep_time_status);
		depWeather = (ImageView) findViewById(R.id.dep_city_weather);
		depWeatherTemp = (TextView) findViewById(R.id.dep_city_tem);
		
		des_detail = findViewById(R.id.des_detail);
		tv_desAirport = (TextView) findViewById(R.id.des_airport);
		tv_desTimeR = (TextView) findViewById(R.id.des_time_current);
		tv_des_time_status = (TextView) findViewById(R.id.des_time_status);
		
		desWeather = (ImageView) findViewById(R.id.des_city_weather);
		desWeatherTemp = (TextView) findViewById(R.id.des_city_tem);
		flight_info_detail = findViewById(R.id.flight_info_detail);
		boardCard_account = (TextView) findViewById(R.id.boardcard_account);
		boardCard_time = (TextView) findViewById(R.id.boardcard_time);
		layout_unfocus = findViewById(R.id.layout_unfocus);
		btn_subscribe_flight = findViewById(R.id.btn_subscribe_flight);
		layout_focus = findViewById(R.id.layout_focus);
		btn_sms = findViewById(R.id.btn_sms);
		img_notification = findViewById(R.id.btn_notification);
		btn_refresh = findViewById(R.id.btn_refresh);
		btn_share = findViewById(R.id.btn_share);
		
		// Order matters here: refreshData calls getNotification.process, so the handlers must
		// exist first, and setListener needs the bound views above.
		initHandler();
		setListener();
		// Terminal info is fetched only here, not in refreshData, so the counter and boarding tip
		// come from the first fetch even after a refresh.
		getTerminalInfo();
		refreshData();
	}

	/**
	 * Copies every shown value of flightEntity into the views and decides which follow bar to
	 * show. Runs from init and again after each refresh by flight number.
	 */
	private void refreshData() {
		tv_flightNo.setText(FlightStatusUtil.getFlightCompanyNameShort(flightEntity.getAirline())+flightEntity.getNo());
		tv_flightDate.setText(FlightStatusUtil.getDateString(flightEntity.getDeptime()));
		// An empty terminal gives just the airport name; otherwise a space, the terminal and the
		// terminal suffix are added, e.g. terminal "2" gives the name plus " 2" and the suffix.
		String depTerminal = flightEntity.getDepTerminal().equals("")?"":" "+flightEntity.getDepTerminal()+"航站楼";
		tv_depAirport.setText(flightEntity.getDep()+depTerminal);
		String desTerminal = flightEntity.getDesTerminal().equals("")?"":" "+flightEntity.getDesTerminal()+"航站楼";
		tv_desAirport.setText(flightEntity.getDes()+desTerminal);
		// Only the hour and minute of the real times are shown, because tv_flightDate already
		// carries the date.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		int flyStatus = FlightStatusUtil
				.getFlyStatusByFlightEntity(flightEntity);

		tv_flight_dep_city.setText(flightEntity.getDepCity());
		tv_flight_des_city.setText(flightEntity.getDesCity());

		tv_depTimeR.setText(sdf.format(flightEntity.getDeptimeR()));
		tv_desTimeR.setText(sdf.format(flightEntity.getDestimeR()));

		tv_dep_time_status.setText(FlightStatusUtil.getDepFlightTimeStatusByStatus(flyStatus));
		tv_des_time_status.setText(FlightStatusUtil.getDesFlightTimeStatusByStatus(flightEntity));
		
		tv_flight_dep_time_former.setText(FlightStatusUtil
				.getDepFlightTimeDelay(flightEntity));
		tv_flight_dest_time_former.setText(FlightStatusUtil
				.getDesFlightTimeDelay(flightEntity));

		tv_flight_dep_time_former.setTextColor(FlightStatusUtil
				.getTextColorByFlightEntity(flightEntity, true));
		tv_flight_dest_time_former.setTextColor(FlightStatusUtil
				.getTextColorByFlightEntity(flightEntity, false));

		// Whether the flight is followed comes from the local subscription table, not the server;
		// the database is closed right after the lookup.
		DataBase_Subscribe_Flight db = new DataBase_Subscribe_Flight(mContext);
		boolean isSubscibed = db.isFlightAlreadyExist(flightEntity);
		db.close();

		int flyState = FlightStatusUtil
				.getFlyStatusByFlightEntity(flightEntity);
		if (!isSubscibed) {
			layout_unfocus.setVisibility(View.VISIBLE);
			layout_focus.setVisibility(View.GONE);
			// An arrived flight cannot be followed, so its follow button starts disabled; the
			// click handler refuses it as well.
			if (flyState == FlightStatusUtil.STATUS_ARRIVAL) {
				btn_subscribe_flight.setEnabled(false);
			} else {
				btn_subscribe_flight.setEnabled(true);
			}
		} else {
			// Followed: the hint overlay shows only until the user has dismissed it once.
			if(!POA_UserInfo.isReadDynamicSubscribeToast(mContext))
			{
				if(isSubscibed)
					img_subscribe_toast.setVisibility(View.VISIBLE);
			}
			layout_unfocus.setVisibility(View.GONE);
			layout_focus.setVisibility(View.VISIBLE);
			is_subscribe_dynamic_success = true;
			// The unread count is notifications minus reads, clamped at zero. For example, 5
			// notified and 7 read shows 0 and hides the badge.
			int unReadCount = Math.max(0, flightEntity.getNotifyCount()
					- flightEntity.getReadCount());
			tv_unread_subscirbe_num.setText("" + unReadCount);
			if(unReadCount == 0)
				tv_unread_subscirbe_num.setVisibility(View.GONE);
			else
				tv_unread_subscirbe_num.setVisibility(View.VISIBLE);
		}
		
		// Progress comes from the status and the real times. It is applied in a posted Runnable so
		// it runs after flightPath has been laid out.
		final float flightProcess = FlightStatusUtil.getFlyProcess(flyState,
				flightEntity.getDeptimeR(), flightEntity.getDestimeR());
		flightPath.post(new Runnable() {
			
			@Override
			public void run() {
				flightPath.setPosition(flightProcess);
				// A positive progress switches the path to solid; at zero the dash setting is left
				// as it is.
				if(flightProcess > 0)
					flightPath.setDash(false);
			}
		});
		
		tv_flight_status.setText(FlightStatusUtil.getTextByStatus(flyState));
		tv_flight_status.setTextColor(FlightStatusUtil
				.getTextColorInSubscribedFlightList(flightEntity));
		tv_flight_dep_time_former.setTextColor(FlightStatusUtil
				.getTextColorByFlightEntity(flightEntity, true));
		tv_flight_dest_time_former.setTextColor(FlightStatusUtil
				.getTextColorByFlightEntity(flightEntity, false));
		// Remaining minutes appear only while the flight is flying; INVISIBLE rather than GONE
		// keeps the layout space.
		if (flyState == FlightStatusUtil.STATUS_FLYING) {
			tv_time_remain.setVisibility(View.VISIBLE);
			tv_time_remain.setText("剩余"+FlightStatusUtil.getFlyingTimeRemian(flightEntity)+"分钟");
		}else{
			tv_time_remain.setVisibility(View.INVISIBLE);
		}
		// Notifications are fetched again on each refresh, so the list for NotificationActivity
		// follows the current flight.
		getNotification.process(false);
		setImage();
	}

	/**
	 * Builds the notification and refresh handlers. They must exist before refreshData first runs.
	 */
	private void initHandler() {
		 
		subscribe_flight = new SoapDataHandler_FlightDynamic(this);
		getNotification = new SoapDataHandler_SingleRequest(this) {
			@Override
			public Map<String, Object> getSoapData() {
				// Every slash in the stored date becomes a dash before the notification request is
				// built.
				String date = flightEntity.getDate().replace("/", "-");
				return GetDataBySoap
						.GetFlightDynamicNotification(flightEntity.getNo(),
								flightEntity.getDepcode(),
								flightEntity.getDescode(), date);
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				parse_Result = new Notification_ListParser()
						.parse((SoapObject) parserContent);
				return parse_Result;
			}

			@Override
			protected void onSoapDataSuccess() {
				// With zero records the earlier list is kept and not replaced; at first that is
				// the empty list.
				int recordCount = (Integer) parse_Result.get("total_count");
				if (recordCount > 0)
					notificationEntities = (ArrayList<NotificationEntity>) parse_Result
							.get("result");
			}
		};
		flightInfoHandler = new SoapDataHandler_FlightInfo(this) {
			
			@Override
			public void handleQueryByFlightNo(
					ArrayList<FlightEntity> flightEntities) {
				// When one flight number has several legs, the leg whose departure and arrival
				// codes match the current flight is kept. If none match, flightEntity stays
				// unchanged. A single result replaces it directly.
				if (flightEntities.size() > 1) {
					for (FlightEntity entity : flightEntities) {
						if (entity.getDepcode().equals(
								flightEntity.getDepcode())
								&& entity.getDescode().equals(
										flightEntity.getDescode())) {
							flightEntity = entity;
							break;
						}
					}
				} else {
					flightEntity = flightEntities.get(0);
				}
				refreshData();
			}

			// This screen only queries by flight number, so the location callback does nothing.
			@Override
			public void handleQueryByFlightLocation(
					ArrayList<FlightEntity> flightEntities) {
			}
		};
	}

	/**
	 * Any touch first dismisses the subscribe hint and marks it read, then dispatch goes on as
	 * normal, so the touched control still reacts.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(img_subscribe_toast.isShown())
		{
			POA_UserInfo.setDynamicSubscribeToastToRead(mContext);
            img_subscribe_toast.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		
		// Touching the hint itself dismisses it and consumes the event.
		img_subscribe_toast.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				POA_UserInfo.setDynamicSubscribeToastToRead(mContext);
				img_subscribe_toast.setVisibility(View.GONE);
				return true;
			}
		});
		
		btn_subscribe_flight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Countly.sharedInstance().recordEvent("Subscribe Flight", 1);
				
				// If the status check throws, the error is only printed and the subscribe request
				// goes ahead as if the flight had not arrived.
				try {
					if (FlightStatusUtil.getFlyStatusByFlightEntity(flightEntity) == FlightStatusUtil.STATUS_ARRIVAL) {
						Toast.makeText(mContext, "航班已到达，不可关注",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				subscribe_flight.process(true);
				// The button stays disabled until the handler's onSoapDataSuccess enables it
				// again, which blocks repeat taps while a request is pending.
				btn_subscribe_flight.setEnabled(false);
			}
		});
		btn_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Not signed in: sign-in is started for a result, and onActivityResult opens the
				// SMS screen once it returns RESULT_OK.
				if (!POA_UserInfo.isLogin(mContext)) {
					Intent signIn = new Intent(mContext, SignIn.class);
					startActivityForResult(signIn, REQUEST_CODE_SMS);
				} else {
					Intent smsNotification = new Intent(mContext,
							FlightSmsNotification.class);
					smsNotification.putExtra("key_data_object", flightEntity);
					startActivity(smsNotification);
				}
				
			}
		});
		img_notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						NotificationActivity.class);
				intent.putExtra("flightEntity", flightEntity);
				intent.putParcelableArrayListExtra("key_data_object",
						notificationEntities);
				startActivity(intent);
				// Marks every loaded notification as read on the in-memory entity and clears the
				// badge; nothing is written to the database here.
				flightEntity.setReadCount(notificationEntities == null ? 0
						: notificationEntities.size());
				tv_unread_subscirbe_num.setText("0");
				tv_unread_subscirbe_num.setVisibility(View.GONE);
			}
		});
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The reply arrives in handleQueryByFlightNo, which replaces flightEntity and
				// reruns refreshData.
				flightInfoHandler.queryFlightByFlightNo(flightEntity.getNo(),
						new Date(flightEntity.getDate()));
			}
		});
		// Both airport panels open the same detail screen and differ only in the BUNDLE_KEY_TYPE
		// value.
		dep_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, FlightAirportDetail.class);
				intent.putExtra("key_data_object", flightEntity);
				intent.putExtra(FlightAirportDetail.BUNDLE_KEY_TYPE, FlightAirportDetail.TYPE_DEP);
				startActivity(intent);
			}
		});
		des_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FlightAirportDetail.class);
				intent.putExtra("key_data_object", flightEntity);
				intent.putExtra(FlightAirportDetail.BUNDLE_KEY_TYPE, FlightAirportDetail.TYPE_DEST);
				startActivity(intent);
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a share sentence from the departure airport, flight number, both cities
				// and the scheduled arrival time, and passes it to the Weibo authorization screen.
				Intent share = new Intent(mContext, Weibo_Authorization.class);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String content ="我在"+flightEntity.getDep()+",即将乘坐"+flightEntity.getNo()+"航班从"+flightEntity.getDepCity()+"飞往"+flightEntity.getDesCity()+
						"，预计"+sdf.format(flightEntity.getDestime())+"到达。@示例出行";
				share.putExtra("key_data_object", content);
				startActivity(share);
			}
		});

	}

	/**
	 * Fetches the check-in counter and boarding cut-off for this flight number at the departure
	 * code, using a one-off anonymous handler.
	 */
	private void getTerminalInfo() {
		new SoapDataHandler_SingleRequest(this) {

			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.GetAboardCardAndTerminalInfo(
						flightEntity.getNo(), flightEntity.getDepcode(), true);
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				parse_Result = new AboardCardTerminalInfo_ListParser()
						.parse((SoapObject) parserContent);
				return parse_Result;
			}

			@Override
			protected void onSoapDataSuccess() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				final List<AboardCardTerminalInfo_Entity> entityList = (List) parse_Result
						.get("result");
				// An empty result leaves the boarding views untouched and the airline panel
				// without a click handler.
				if (entityList.size() == 0)
					return;
				AboardCardTerminalInfo_Entity entity = entityList.get(0);
				
				String airlineCounter = entity.getAirlineCounter();
				// The counter line is shown only when a counter value is present.
				if (airlineCounter != null) {
					boardCard_account.setVisibility(View.VISIBLE);
					boardCard_account.setText("值机柜台："
							+ entity.getAirlineCounter());
				}

				// A missing cut-off defaults to "30" minutes, so the tip line is shown whenever a
				// result exists.
				String boardCardTime = entity.getWhenGetAboardCard() == null ? "30"
						: entity.getWhenGetAboardCard();
				boardCard_time.setVisibility(View.VISIBLE);
				boardCard_time.setText("乘机提示：" + "起飞前" + boardCardTime + "分钟"
						+ "停止办理登记手续");
				// The airline panel becomes clickable only here, because it forwards the airline
				// phone number taken from this result.
				flight_info_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,Flight_Airline_Info.class);
						intent.putExtra("bundle_key_airline",flightEntity.getAirline());
						intent.putExtra("bundle_key_phone_numb",entity.getAirlinePhoneNo());
						// The first two characters of the flight number serve as the airline code,
						// the same rule setImage uses for the icon.
						intent.putExtra("bundle_key_airline_code",flightEntity.getNo().substring(0,2));
						startActivity(intent);
					}
				});
			}
		}.process(false);
	}

	/**
	 * Sets the airline icon, then the weather for both cities. The weather database is filled
	 * first when it is empty.
	 */
	private void setImage() {
		
		String flightCompany_twoCode = flightEntity.getNo().substring(0, 2).toLowerCase();
		// The name is company_icon_ plus the lowercased first two characters, e.g. a flight
		// starting XY maps to company_icon_xy. getIdentifier returns 0 when no such drawable
		// exists, which leaves the thumbnail as it is.
		int indentify = getResources().getIdentifier(getPackageName()+ ":drawable/" + "company_icon_" + flightCompany_twoCode, null, null);
        if(indentify > 0)
        {
        	thumbnail.setImageResource(indentify);
        }
        
		DataBase_Info_WeatherInfo dbw = DataBase_Info_WeatherInfo.getInstance(mContext);
		final boolean isExists = dbw.isDataBaseHasData();
		dbw.close();
		// With an empty weather database the weather list is downloaded first, and the per-city
		// lookup then runs from the grouped-data callback; otherwise it runs at once.
		if(!isExists)
		{
			SoapDataHandler_FocusList dataHandler_Weather = new SoapDataHandler_FocusList(this, SoapDataHandler_FocusList.TYPE_WEATHER, SoapDataHandler_FocusList.OPERATE_UPDATE,false) {
				@Override
				protected void handleDataWithoutGroup(ArrayList<ThreeNodeEntity> datas) {
					
				}
				@Override
				protected void handleDataWithGroup(ArrayList<ThreeNodeEntity> datas) {
					initWeatherSoapHandler();
				}
			};
			dataHandler_Weather.process(false);
		}else{
			initWeatherSoapHandler();
		}
	 
		
	}

	/**
	 * Reads the cached weather for both cities and goes to the network only for a city with no
	 * first temperature.
	 */
	private void initWeatherSoapHandler() {
		DataBase_Info_WeatherInfo dbw = DataBase_Info_WeatherInfo.getInstance(this);
		WeatherEntity depCity_weather = dbw.getInfo(flightEntity.getDepCity());
		WeatherEntity desCity_weather = dbw.getInfo(flightEntity.getDesCity());
		dbw.close();
		//地名 出发机场 到达机场 联网获取天气
		if (depCity_weather.getTemprature_first() == null || depCity_weather.getTemprature_first().equals("")) {
			
			AsyncWeatherLoader.loadWeather(depCity_weather.getCode(), new AsyncWeatherLoader.WeatherCallback() {
				@Override
				public void weatherloaded(WeatherEntity weatherEntity,String url) {
					// A null entity leaves the views as they are. A loaded one is shown and
					// written back to the cache, so later opens read it locally.
					if(weatherEntity != null)
					{
						setDepartureWeather(weatherEntity);
						DataBase_Info_WeatherInfo dbw = DataBase_Info_WeatherInfo.getInstance(mContext);
						dbw.updateWeatherInfo(weatherEntity);
						dbw.close();
					}
				}
			});
		}else{
			setDepartureWeather(depCity_weather);
		}
		if (desCity_weather.getTemprature_first() == null || desCity_weather.getTemprature_first().equals("")) {
			
			// The destination city follows the same cache-or-load path as the departure city.
			AsyncWeatherLoader.loadWeather(desCity_weather.getCode(), new AsyncWeatherLoader.WeatherCallback() {
				@Override
				public void weatherloaded(WeatherEntity weatherEntity,String url) {
					if(weatherEntity != null)
					{
						setDestinationWeather(weatherEntity);
						DataBase_Info_WeatherInfo dbw = DataBase_Info_WeatherInfo.getInstance(mContext);
						dbw.updateWeatherInfo(weatherEntity);
						dbw.close();
					}
				}
			});
		}else{
			setDestinationWeather(desCity_weather);
		}
	}
	/**
	 * The icon name is weather_icon_b plus the entity's first image code. If no drawable has that
	 * name, neither the icon nor the temperature is set.
	 */
	private void setDepartureWeather(WeatherEntity weatherEntity)
	{
		String imageIndentify = getApplicationContext()
				.getPackageName()
				+ ":drawable/weather_icon_b"
				+ weatherEntity.getWeatherImage_first_from();
		int first_indentify = getResources().getIdentifier(imageIndentify,
				null, null);
		if (first_indentify > 0) {
			depWeather.setImageDrawable(getResources().getDrawable(
					first_indentify));
			depWeatherTemp.setText(weatherEntity.getTemprature_first());
		}
	}
	/**
	 * Works like setDepartureWeather but updates the destination views.
	 */
	private void setDestinationWeather(WeatherEntity weatherEntity)
	{
		String imageIndentify = getApplicationContext()
				.getPackageName()
				+ ":drawable/weather_icon_b"
				+ weatherEntity.getWeatherImage_first_from();
		int first_indentify = getResources().getIdentifier(imageIndentify,
				null, null);
		if (first_indentify > 0) {
			desWeather.setImageDrawable(getResources().getDrawable(
					first_indentify));
			desWeatherTemp.setText(weatherEntity.getTemprature_first());
		}
	}

	/**
	 * Sends the follow request for the current flight and handles the raw reply string.
	 */
	private class SoapDataHandler_FlightDynamic extends
			SoapDataHandler_SingleRequest {
		/**
		 * Raw reply captured in getParser_Result. It starts empty, so the success check fails if
		 * no reply text arrived.
		 */
		String result = "";

		public  SoapDataHandler_FlightDynamic(Context context) {
			super(context);
		}

		@Override
		public Map<String, Object> getSoapData() {
			String flightNo = flightEntity.getNo();
			String deviceId = POA_UserInfo.getDeviceId(mContext);
			Date subscribeDate = new Date(flightEntity.getDate());
			// The first-subscribe flag stays true until a follow is confirmed or found in the
			// database.
			boolean isFirstSubscribe = !is_subscribe_dynamic_success;
			String phoneNum = POA_UserInfo.getPhoneNum(mContext);
			return GetDataBySoap.SubscribeFlight(flightNo,
					flightEntity.getDepcode(), flightEntity.getDescode(),
					deviceId, subscribeDate, isFirstSubscribe, phoneNum);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			// The whole reply is kept as text and a null map is returned, so onSoapDataSuccess
			// works only from result.
			result = parserContent.toString();
			return null;
		}

		@Override
		protected void onSoapDataSuccess() {
			// The button is enabled again before the reply is checked, so it is usable after both
			// success and failure.
			btn_subscribe_flight.setEnabled(true);
			// The reply must equal "Success", ignoring case; any other text shows a failure toast.
			if (result.equalsIgnoreCase("Success")) {
				
				layout_unfocus.setVisibility(View.GONE);
				layout_focus.setVisibility(View.VISIBLE);
				if(!POA_UserInfo.isReadDynamicSubscribeToast(mContext))
					img_subscribe_toast.setVisibility(View.VISIBLE);
				// Broadcasts on this action so that listening screens learn a new flight was
				// followed.
				Intent intent = new Intent("filter_flight_subscribe_changed");
				intent.putExtra("key_data_object", "subscribe_new_flight");
				sendBroadcast(intent);
				// The dialog is wrapped so that an exception while showing it does not skip
				// setting the success flag below.
				try {
					String msg = "您已成功关注该航班，前往“航班动态” - “已关注航班”" + " 可查询最新动态信息";
					new AlertDialog.Builder(mContext)
							.setMessage(msg)
							.setPositiveButton("确定", null).create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				is_subscribe_dynamic_success = true;
			} else
				Toast.makeText(mContext, "订阅失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Request code for the sign-in started from the SMS button; onActivityResult matches on it.
	 */
	private final int REQUEST_CODE_SMS = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful sign-in for the SMS request goes on to the SMS screen; other results
		// are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SMS) {
				Intent smsNotification = new Intent(mContext,
						FlightSmsNotification.class);
				smsNotification.putExtra("key_data_object", flightEntity);
				startActivity(smsNotification);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		// While the hint shows, the first key press of any key only dismisses it and is consumed,
		// so back does not close the screen.
		if(img_subscribe_toast.isShown())
		{
			POA_UserInfo.setDynamicSubscribeToastToRead(mContext);
            img_subscribe_toast.setVisibility(View.GONE);
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
